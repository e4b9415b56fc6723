/*
 * Shows the GPS speed while the screen is in the foreground and keeps the screen on. onResume asks
 * for every GPS fix with no time or distance limit, and onPause removes the request.
 * onLocationChanged turns each fix that carries a speed into km/h, adds the user's adjustment and
 * converts to the display unit held by Data. Back returns to SpeedometerActivity.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velviria.utils.Data;
import com.velviria.utils.Font;

import java.util.regex.Pattern;

/**
 * Head-up display: the live GPS speed large and mirrored (the layout flips it) so that it reads
 * right in a windscreen.
 */
public class HudActivity extends Activity implements LocationListener {

	private TextView speedval, speedunit;
	private LocationManager mLocationManager;
	/**
	 * This field shadows the class name, so calls written as Data.x go through this instance.
	 */
	private Data Data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_hud);
		Data = new Data(this);
		speedval = (TextView) findViewById(R.id.hud_speed);
		speedunit = (TextView) findViewById(R.id.hud_unit);
		speedval.setTypeface(Typeface.createFromAsset(getAssets(), Font.fontpath[0]));
		speedunit.setTypeface(Typeface.createFromAsset(getAssets(), Font.fontpath[2]));
		speedunit.setText(Data.speedUnit());
		mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Zero interval and zero distance ask for every fix. A missing permission or provider
			// is silently ignored, and the display then gets no updates.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
		} catch (SecurityException ex) {
		} catch (IllegalArgumentException ex) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the request in onResume, so GPS is released whenever this screen is hidden.
		mLocationManager.removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location.hasSpeed()) {
			// m/s to km/h plus the user's adjustment ("+N" or "-N"), then into the chosen unit
			String adjustment = getSharedPreferences("speedometricspref", MODE_PRIVATE).getString("settings_adjustment", "0");
			int speed_adjust;
			if (adjustment.contains("+"))
				speed_adjust = Integer.parseInt(adjustment.split(Pattern.quote("+"))[1]);
			else
				speed_adjust = Integer.parseInt(adjustment);
			// For example, 10 m/s gives 36 km/h; with an adjustment of +5 that becomes 41 before
			// convertSpeed and rounding.
			double speed = location.getSpeed() * 3600.0f / 1000.0f + speed_adjust;
			speedval.setText(Math.round(Data.convertSpeed(speed)) + "");
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent in = new Intent(HudActivity.this, SpeedometerActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}
}
