/*
 * Shows the about text in the second bundled font. The on-screen back button and the system back
 * key both go through onBackPressed, which opens MainSettingsActivity without an animation and
 * finishes this screen.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velviria.utils.Font;

/**
 * Tells what the app is; back returns to the main settings, which finished when it opened this.
 */
public class AboutAppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		TextView text = (TextView) findViewById(R.id.about_text);
		text.setTypeface(Typeface.createFromAsset(getAssets(), Font.fontpath[1]));
		Button back = (Button) findViewById(R.id.about_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// The super call already finishes this activity; settings must be started again because
		// nothing is below this screen to return to.
		super.onBackPressed();
		Intent in = new Intent(AboutAppActivity.this, MainSettingsActivity.class);
		startActivity(in);
		// Passing 0, 0 switches screens with no animation, like the other screens here.
		overridePendingTransition(0, 0);
		finish();
	}
}
