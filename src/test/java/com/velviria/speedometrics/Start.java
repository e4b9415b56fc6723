/*
 * Sets up HomeActivity under Robolectric's native graphics, draws its decor view into an ARGB
 * bitmap of the same size, and compresses it to target/home.png, printing the path.
 */
package com.velviria.speedometrics;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app's launcher, HomeActivity, and writes a picture of its screen.
 * Run with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		View screen = Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow().getDecorView();
		// The decor view has a size because setup has taken the activity through layout, and
		// createBitmap rejects a zero width or height.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		File file = new File("target/home.png");
		FileOutputStream out = new FileOutputStream(file);
		// The quality value of 100 is ignored for PNG, which is lossless.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen of HomeActivity: " + file.getAbsolutePath());
	}
}
