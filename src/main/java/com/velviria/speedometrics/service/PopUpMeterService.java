/*
 * Service that floats a draggable view over other windows showing current speed, average speed and
 * accumulated distance from GPS fixes. onCreate builds the view, adds it to the WindowManager and
 * registers a GPS listener that asks for updates with zero interval and zero distance. On each fix
 * the listener adds the distance since the previous fix, applies a user speed adjustment read from
 * shared preferences, and refreshes the texts. Average speed comes from AVGSpeed, using the static
 * avgStartTime and the distance text currently shown. onDestroy removes both the view and the
 * listener; the close button only stops the service, while the home button opens
 * SpeedometerActivity first.
 */
package com.velviria.speedometrics.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.speedometrics.R;
import com.velviria.speedometrics.SpeedometerActivity;
import com.velviria.utils.Data;
import com.velviria.utils.Font;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class PopUpMeterService extends Service {
    
/**
 * Named like its type, so every Data.x call in this class goes through this instance.
 * createPopupMeter assigns it before any text is set or any fix is handled.
 */
private Data Data;
	
	private LocationListener mLocationListeners;
	private SharedPreferences pref;
	/**
	 * distance accumulates across fixes in the units distFrom returns and is converted only for
	 * display.
	 */
	private float speed = 0, distance = 0;
	private LocationManager mLocationManager = null;
	private double prevspeed = 0, avgspeed = 0;
	private View popupmeter;
	/**
	 * 0.0 in prevlat or prevlong means there is no earlier fix yet. For example, the first fix at
	 * (48.1, 11.5) adds no distance and only records itself; the second fix adds the distance from
	 * it.
	 */
	private Double prevlat = 0.0, prevlong = 0.0, lat, longi;
	private TextView tv, tv_avgspeed, tv_avgspeed_val, tv_distance,
			tv_distance_val, tv_dis_unit;
	private long lastPressTime;
	private WindowManager windowManager;
	/**
	 * Value parsed from the adjustment preference on each fix and added to the speed in km/h
	 * before unit conversion.
	 */
	int speed_adjust;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	public void onCreate() {
		super.onCreate();
		avgStartTime = 0; // a new meter times its average from its own first fix
		 createPopupMeter();
	}
	
	private void createPopupMeter() {
		Data=new Data(this);
		windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		View popupView = LayoutInflater.from(
				PopUpMeterService.this).inflate(R.layout.popup, null);
		popupmeter = popupView;
		// The "settings_adjustment" key is read from this file on every fix.
		pref = getSharedPreferences("speedometricspref", MODE_PRIVATE);

		tv = (TextView) popupView.findViewById(R.id.popup_speed);
		tv_avgspeed = (TextView) popupView.findViewById(R.id.popup_avgspeed);
		tv_avgspeed_val = (TextView) popupView
				.findViewById(R.id.popup_avgspeed_val);
		tv_distance = (TextView) popupView.findViewById(R.id.popup_distance);
		tv_distance_val = (TextView) popupView
				.findViewById(R.id.popup_distance_val);
		tv_dis_unit=(TextView)popupView.findViewById(R.id.popup_speed_unit);
		// The unit label is set once here, so a unit change takes effect only when a new meter is
		// created.
		tv_dis_unit.setText(Data.speedUnit());

		Button btn_home = (Button) popupView.findViewById(R.id.popup_home);
		Button btn_cross = (Button) popupView.findViewById(R.id.popup_cross);

		// Font.fontpath must have at least three entries; index 0 is for the large speed text, 1
		// for the labels and 2 for the values.
		Typeface font1 = Typeface.createFromAsset(
				PopUpMeterService.this.getAssets(), Font.fontpath[0]);
		Typeface font2 = Typeface.createFromAsset(
				PopUpMeterService.this.getAssets(), Font.fontpath[1]);
		Typeface font3 = Typeface.createFromAsset(
				PopUpMeterService.this.getAssets(), Font.fontpath[2]);

		tv.setTypeface(font1);
		tv_avgspeed.setTypeface(font2);
		tv_distance.setTypeface(font2);
		tv_distance_val.setTypeface(font3);
		tv_avgspeed_val.setTypeface(font3);

		btn_cross.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopSelf();
			}
		});

		btn_home.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(PopUpMeterService.this,
						SpeedometerActivity.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
				stopSelf();

			}
		});

		// TYPE_PHONE places the view above other apps, and FLAG_NOT_FOCUSABLE lets key input keep
		// going to the window underneath. The view starts at the top-left, 100 pixels down.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = 0;
		params.y = 100;
		windowManager.addView(popupView, params);
		try {

			popupView.setOnTouchListener(new View.OnTouchListener() {
				// The same params object given to addView, so each move changes the live layout
				// and then reapplies it.
				private WindowManager.LayoutParams popupparams = params;
				private int initialX;
				private int initialY;
				private float initialTouchX;
				private float initialTouchY;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {

					// Saves the window origin and raw finger position. For example, a press at
					// (50, 300) with the window at (0, 100), followed by a move to (80, 350),
					// places the window at (30, 150).
					case MotionEvent.ACTION_DOWN:
						lastPressTime = System.currentTimeMillis();
						initialX = popupparams.x;
						initialY = popupparams.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();
						break;
					case MotionEvent.ACTION_UP:
						break;
					case MotionEvent.ACTION_MOVE:
						popupparams.x = initialX
								+ (int) (event.getRawX() - initialTouchX);
						popupparams.y = initialY
								+ (int) (event.getRawY() - initialTouchY);
						windowManager.updateViewLayout(
								PopUpMeterService.this.popupmeter,
								popupparams);
						break;
					default:
						break;
					}
					return false;
				}
			});
		} catch (Exception e) {
		}
		// The manager must exist before requestLocationUpdates is called below.
		initializeLocationManager();
		mLocationListeners = new LocationListener(LocationManager.GPS_PROVIDER);
		try {
			// Zero interval and zero distance ask the provider for every fix it produces.
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					LOCATION_INTERVAL,
					LOCATION_DISTANCE, mLocationListeners);
		} catch (java.lang.SecurityException ex) {
			Log.i("", "fail to request location update, ignore", ex);
		} catch (IllegalArgumentException ex) {
			Toast.makeText(this, "GPS provider does not exist",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private void initializeLocationManager() {
		Log.e("HUD", "initializeLocationManager");
		// Fetched once; later calls reuse the same manager.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}
	
	public void onDestroy() {
		super.onDestroy();
		// The view must be removed explicitly, or it stays on screen after the service ends.
		if (popupmeter != null)
			windowManager.removeView(popupmeter);
		if (mLocationManager != null) {
			try {
				mLocationManager.removeUpdates(mLocationListeners);
			} catch (Exception ex) {
				Log.i("", "fail to remove location listners, ignore", ex);
			}
		}
	}
	
	private class LocationListener implements android.location.LocationListener {
		Location mLastLocation;
	
		public LocationListener(String provider) {
			// Constructed with only the provider name; each fix copies its full state in with set.
			mLastLocation = new Location(provider);
		}

		@Override
		public void onLocationChanged(Location location) {

			mLastLocation.set(location);
			// Read on every fix so a changed setting applies at once; it defaults to "0", meaning
			// no adjustment.
			String adjustment = pref.getString("settings_adjustment", "0");
			/*=================Longitude Latitude==========================*/

			lat = mLastLocation.getLatitude();
			longi = mLastLocation.getLongitude();

			if (prevlat != null && prevlong != null) {

				if (!(prevlat.equals(0.0)
						|| prevlong.equals(0.0))) {

					distance = distance
							+ Data.distFrom(prevlat, prevlong, lat, longi);
					// Shows the running total converted to the display unit and rounded to one
					// decimal.
					tv_distance_val.setText("" + Data.roundDecimal(Data.convertdistance(distance),1));						
				}
			}
			prevlat = lat;
			prevlong = longi;
			/*=================GPS Speed===========================*/

			if (location.getSpeed() >= 0 && location.hasSpeed()) {
				if (mLastLocation != null) {
					// The average clock starts at the first fix that has a speed, not when the
					// service starts.
					if (avgStartTime == 0) {
						avgStartTime = System.currentTimeMillis();
					}					
					// Pattern.quote is needed because "+" is a regex operator. "+5" splits into ""
					// and "5", which gives 5, while "-3" or "7" go straight to parseInt. A string
					// that is not an integer makes parseInt throw.
					if (adjustment.contains("+")) {
						String[] temp = adjustment.split(Pattern.quote("+"));
						speed_adjust = Integer.parseInt(temp[1]);
					} else {
						speed_adjust = Integer.parseInt(adjustment);
					}

					// m/s times 3600/1000 gives km/h; for example, 10 m/s becomes 36 km/h, plus an
					// adjustment of 5 gives 41, which is then converted to the chosen unit.
					speed = (float) Data.convertSpeed((location.getSpeed())
							* 3600 / 1000 + speed_adjust);
					prevspeed = speed;
					tv.setText("" + Math.round(speed));

					// The distance passed in is the one-decimal figure on screen, so the average
					// is based on the rounded value rather than the exact total.
					tv_avgspeed_val.setText(""
							+ AVGSpeed(avgStartTime,
									System.currentTimeMillis(),
									Float.parseFloat(tv_distance_val.getText()
											.toString())));
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e("Hud", "onProviderDisabled: " + provider);
			Toast.makeText(PopUpMeterService.this, "GPS not Found",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.e("Hud", "onProviderEnabled: " + provider);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.e("Hud", "onStatusChanged: " + provider);
		}
	}
	
	/**
	 * Converts elapsed milliseconds to hours and divides the converted distance by them. For
	 * example, 90000 ms is 0.025 h, and a distance of 1.0 gives 40 per hour before convertSpeed.
	 * The result is then rounded to one decimal through "#.#". Zero elapsed time returns 0 instead
	 * of dividing by zero.
	 */
	double AVGSpeed(long time_start, long time_end, float pre_distance) {
		// calculate speed
		double time_total = time_end - time_start, speed_avg;
		if (time_total == 0) {
			return 0;
		} else {
			Log.d("1Time Tesing", String.valueOf(time_total));
			time_total = time_total / (3600 * 1000);
			// dont forget to calculate time into hours (2 hours = 2.0)
			speed_avg = Data.convertdistanceAvg(pre_distance) / time_total;
			DecimalFormat df = new DecimalFormat("#.#");
			return Double.parseDouble(df.format(Data.convertSpeed(speed_avg)));
		}
	}
	/**
	 * This is static, so it outlives a single service instance. It is assigned only while it is 0,
	 * and cleared when a new meter is created.
	 */
	static long avgStartTime=0;   
    /**
     * Boxed Long, unboxed when passed to requestLocationUpdates.
     */
    private static final Long LOCATION_INTERVAL = 0L;
	private static final float LOCATION_DISTANCE = 0;
    
}
