/*
 * Entry screen of the app. onCreate has DBHelper create the database before any mode can read it,
 * then gives the seven mode buttons the third bundled font and this activity as their click
 * listener. onClick maps the clicked id to a target activity, starts it without animation and
 * finishes itself, so home is not left on the back stack.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.velviria.speedometrics.database.DBHelper;
import com.velviria.utils.Font;

import java.io.IOException;

/**
 * The launcher: puts the database in place, then opens each mode of the app.
 */
public class HomeActivity extends Activity implements View.OnClickListener {

	private DBHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		db = new DBHelper(this);
		try {
			// A failure is only printed; the screen still opens and works with whatever database
			// is present.
			db.createDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Typeface face = Typeface.createFromAsset(getAssets(), Font.fontpath[2]);
		// Every id here must either have its own case in onClick or belong to video mode, because
		// any unmatched id falls to the default branch.
		int[] ids = { R.id.home_speedometer, R.id.home_powermode, R.id.home_racemode,
				R.id.home_results, R.id.home_vehicles, R.id.home_settings, R.id.home_videomode };
		for (int id : ids) {
			Button button = (Button) findViewById(id);
			button.setTypeface(face);
			button.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		switch (v.getId()) {
		case R.id.home_speedometer:
			target = SpeedometerActivity.class;
			break;
		case R.id.home_powermode:
			target = PowerActivity.class;
			break;
		case R.id.home_racemode:
			target = RacemodeActivity.class;
			break;
		case R.id.home_results:
			target = ResultActivity.class;
			break;
		case R.id.home_vehicles:
			target = ShowVehicleActivity.class;
			break;
		case R.id.home_settings:
			target = MainSettingsActivity.class;
			break;
		// Only home_videomode is meant to reach this branch; a button added to ids without its own
		// case would also open video mode.
		default:
			// video mode is open only once the video purchase is stored
			if (db.getVideoPurchaseStatus().equalsIgnoreCase("true"))
				target = VideomodeSelectActivity.class;
			else
				target = PurchaseVideoModeActivity.class;
			break;
		}
		startActivity(new Intent(HomeActivity.this, target));
		overridePendingTransition(0, 0);
		finish();
	}
}
