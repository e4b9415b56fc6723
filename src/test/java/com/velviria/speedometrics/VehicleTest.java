/*
 * Robolectric tests for the vehicle screens, checked against the database that db() reads and
 * writes. One test lists two inserted vehicles and pages through them. It also deletes a vehicle
 * behind a confirmation dialog. The other test adds two vehicles through the form and a simulated
 * gallery pick, then edits one in place. The private helpers fill the form, fake the gallery
 * result, and read back shown text and page bitmaps.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velviria.speedometrics.info.VehicleInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VehicleTest extends AppTest {

	/**
	 * Writes a real 8x6 RGB PNG to a temp file, deleted when the JVM exits, and returns its path
	 * so a stored image path points at a decodable file.
	 */
	private String png() throws Exception {
		File f = File.createTempFile("car", ".png");
		f.deleteOnExit();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", f);
		return f.getPath();
	}

	private String shown(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this finds
	 * the page fragment by position. It takes the page's first child as its ImageView, so the cast
	 * fails if the page layout changes.
	 */
	private Bitmap bitmapOfPage(ShowVehicleActivity a, int page) {
		ImageView v = (ImageView) ((ViewGroup) a.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vehicle_view_pager + ":" + page).getView()).getChildAt(0);
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private String pictureOfPage(ShowVehicleActivity a, int page) {
		// Robolectric records in a shadow bitmap's description what it was decoded from, so
		// callers check it with contains for a file path or a drawable name.
		return shadowOf(bitmapOfPage(a, page)).getDescription();
	}

	@Test
	public void vehiclesPageDeleteAndAlert() throws Exception {
		// With no vehicle rows, the alert shows and the middle section is gone.
		ShowVehicleActivity none = open(R.id.home_vehicles, ShowVehicleActivity.class);
		assertEquals(View.VISIBLE, none.findViewById(R.id.showalert).getVisibility());
		assertEquals(View.GONE, none.findViewById(R.id.vehicle_middle).getVisibility());

		String pic = png();
		// The Car row has an empty image path and the Bike row has the PNG. The Bike, inserted
		// last, is shown on page 0 and the Car on page 1.
		db().insertData("Car", "Audi", "A4", "2010", "blue", "");
		db().insertData("Bike", "Honda", "CBR", "2015", "red", pic);
		ShowVehicleActivity a = open(R.id.home_vehicles, ShowVehicleActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.showalert).getVisibility());
		assertEquals("Honda", shown(a, R.id.vehicle_make_val));
		assertTrue(pictureOfPage(a, 0).contains(pic));
		// the pages' pictures can still be drawn when the screen comes back from a pause
		ShowVehicleActivity back = Robolectric.buildActivity(ShowVehicleActivity.class).setup().pause().resume().get();
		assertFalse(bitmapOfPage(back, 0).isRecycled() || bitmapOfPage(back, 1).isRecycled());
		// Prev on the first page does not wrap around, so the Honda stays shown.
		touch(a.findViewById(R.id.vehicle_prev));
		assertEquals("Honda", shown(a, R.id.vehicle_make_val));
		touch(a.findViewById(R.id.vehicle_next));
		assertEquals("Car", shown(a, R.id.vehicle_category_val));
		assertEquals("A4", shown(a, R.id.vehicle_model_val));
		assertEquals("2010", shown(a, R.id.vehicle_year_val));
		assertEquals("blue", shown(a, R.id.vehicle_desc_val));
		// An empty image path falls back to the no_image drawable.
		assertTrue(pictureOfPage(a, 1).contains("no_image"));

		// Cancel in the confirmation dialog must leave both rows.
		touch(a.findViewById(R.id.vehicle_delete_btn));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
		assertEquals(2, db().getVehicleDetails().size());
		touch(a.findViewById(R.id.vehicle_delete_btn));
		// OK deletes the vehicle on the current page, the Audi, so only the Honda row remains.
		ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
		List<VehicleInfo> left = db().getVehicleDetails();
		assertEquals(1, left.size());
		assertEquals("Honda", left.get(0).getMake());
		// After the delete a new list screen is started, and it shows the remaining vehicle.
		assertEquals("Honda", shown(follow(ShowVehicleActivity.class), R.id.vehicle_make_val));
	}

	/**
	 * Fills the form fields in the order category, make, model, year, desc. With fewer values the
	 * later fields keep their text, as the edit below relies on. Each typed field must use a text
	 * colour with luminance under 0.5.
	 */
	private void type(Activity a, String... v) {
		int[] ids = { R.id.addvehicle_category, R.id.addvehicle_make, R.id.addvehicle_model,
				R.id.addvehicle_year, R.id.addvehicle_desc };
		for (int i = 0; i < v.length; i++) {
			EditText field = a.findViewById(ids[i]);
			field.setText(v[i]);
			// what is typed reads on the theme's light field
			assertTrue(Color.luminance(field.getCurrentTextColor()) < 0.5f);
		}
	}

	/**
	 * Clicks the picture button and takes the ACTION_PICK intent started for a result. It then
	 * answers that intent with the given result code and a file URI for the path.
	 */
	private void pick(AddVehicleActivity add, int result, String path) {
		add.findViewById(R.id.addvehicle_picture).performClick();
		Intent gallery = shadowOf(add).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(add).receiveResult(gallery, result, new Intent().setData(Uri.fromFile(new File(path))));
	}

	/**
	 * The add after a cancelled pick must store an empty image path. The add after an OK pick
	 * stores the picked path. The edit must change its row in place rather than add one.
	 */
	@Test
	public void addAndEditVehicles() throws Exception {
		ShowVehicleActivity list = open(R.id.home_vehicles, ShowVehicleActivity.class);
		touch(list.findViewById(R.id.vehicle_add));
		AddVehicleActivity add = follow(AddVehicleActivity.class);
		type(add, "Car", "Audi", "A4", "2010", "blue");
		// RESULT_CANCELED: the URI sent with it must be ignored, so this Audi row keeps an empty
		// image path.
		pick(add, Activity.RESULT_CANCELED, png());
		add.findViewById(R.id.addvehicle_save).performClick();

		touch(follow(ShowVehicleActivity.class).findViewById(R.id.vehicle_add));
		add = follow(AddVehicleActivity.class);
		type(add, "Bike", "Honda", "CBR", "2015", "red");
		String pic = png();
		pick(add, Activity.RESULT_OK, pic);
		add.findViewById(R.id.addvehicle_save).performClick();
		List<VehicleInfo> cars = db().getVehicleDetails();
		assertEquals(2, cars.size());
		// getVehicleDetails lists the newer row first, so the Honda is index 0 and the Audi index
		// 1.
		assertEquals("CBR", cars.get(0).getModel());
		assertEquals(pic, cars.get(0).getImage());
		assertEquals("", cars.get(1).getImage());

		list = follow(ShowVehicleActivity.class);
		touch(list.findViewById(R.id.vehicle_next));
		// Next moves to page 1, the Audi, so the edit form opens filled with its values.
		touch(list.findViewById(R.id.vehicle_edit_btn));
		AddVehicleActivity edit = follow(AddVehicleActivity.class);
		assertEquals("Audi", ((EditText) edit.findViewById(R.id.addvehicle_make)).getText().toString());
		// Only category, make and model are retyped; year and desc keep the loaded 2010 and blue.
		type(edit, "Car", "Audi", "A6");
		pick(edit, Activity.RESULT_OK, pic);
		edit.findViewById(R.id.addvehicle_save).performClick();
		cars = db().getVehicleDetails();
		assertEquals(2, cars.size());
		// Still two rows, and index 1 is the same Audi row with model A6 and the new picture.
		assertEquals("A6", cars.get(1).getModel());
		assertEquals(pic, cars.get(1).getImage());
		assertEquals("CBR", cars.get(0).getModel());
		follow(ShowVehicleActivity.class);
	}
}
