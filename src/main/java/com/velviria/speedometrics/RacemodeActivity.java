/*
 * Runs one timed race trip on a single screen, with a map overlay that can be toggled on and off.
 * Pressing start (on the main screen or the map) plays a beep, starts a Handler-posted timer and
 * asks for every GPS fix. Each fix goes to the inner LocationListener, which adds distance, drops
 * an indexed marker, draws a line segment, updates the speed, max, average and altitude views, and
 * posts notification 0. Stopping resets the running values, removes location updates and offers to
 * save; ProgressCall then writes the collected points as JSON and stores a database row read from
 * the on-screen text. Both start/stop buttons, the listener and the save task share the start
 * flag, data_list, fixIndex, the previous coordinates and the speed and distance fields.
 */
package com.velviria.speedometrics;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.revmob.RevMob;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.speedometrics.info.VehicleInfo;
import com.velviria.speedometrics.info.ViewHolder;
import com.velviria.utils.Data;
import com.velviria.utils.Date;
import com.velviria.utils.Font;
import com.velviria.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class RacemodeActivity extends FragmentActivity implements OnTouchListener {

	/**
	 * Notification id 0 is posted on every fix and cancelled on stop, in onDestroy and by
	 * ButtonReceiver.
	 */
	NotificationManager notificationManager;
	/**
	 * Created in init only when the purchase status reads "false"; onDestroy hides it under the
	 * same test.
	 */
	public static RevMobFullscreen fullscreen;

	/**
	 * Dim-screen lock acquired in onCreate and released in onDestroy, so the screen stays on for
	 * the activity's whole life.
	 */
	protected WakeLock mWakeLock;

	private ArrayList<VehicleInfo> vehicle_list;
	/**
	 * One TripInfo per GPS fix, in fix order, so a marker's snippet is its index here; null until
	 * the first start, and ProgressCall appends one summary entry after saving.
	 */
	private ArrayList<TripInfo> data_list;

	private Button btn_start;
	private Button btn_menu;
	private Button btn_map;
	private Button btn_share;
	private Typeface typeFace, typeFace2,typeFace3;
	private static Typeface typeFace4;
	private TextView tv_speedtext,tv_speedtext_val, tv_distance, tv_elapsedtime,
			tv_starttime, tv_elapsedtime_text, tv_avg_text, tv_avg_val,
			tv_max_text, tv_max_val, tv_altitude, tv_altitude_val, tv_starttime_val;
	private TextView tv_speed_unit,tv_distance_unit,tv_altitude_unit,tv_distance_val;
	private TextView tv_select_vehicle;
	/**
	 * The field has the same name as its type, so every Data.x call in this class resolves to this
	 * instance rather than to the class.
	 */
	private Data Data;
	private Button btn_trans_back;
	private RelativeLayout rlv,map_rlv;
	private LinearLayout ltv;
	private RelativeLayout lin_root;
	private TextView tv_map_speed_text, tv_map_speed_val, tv_timer;
	private TextView tv_timer_val;
	private Button btn_map_stop,btn_map_back;

	private GoogleMap googleMap;
	private SensorManager mSensorManager;
	private ImageView image;
	private MediaPlayer mPlay;
	/**
	 * Last rotation applied to the compass arrow; each new animation starts from it so the arrow
	 * turns smoothly.
	 */
	private float currentDegree = 0f;
	private Handler customHandler = new Handler();
	private double prevspeed = 0;
	private double avgspeed = 0;
	/**
	 * Both are already converted to the user's unit by Data.convertSpeed when a fix sets them.
	 */
	private float speed = 0, maxspeed = 0;
	private String car_id = " ";
	/**
	 * Running sum of Data.distFrom between consecutive fixes; it is converted only when displayed
	 * or notified.
	 */
	private float distance = 0;
	private static final Long LOCATION_INTERVAL = 0L;
	private static final float LOCATION_DISTANCE = 0F;
	private LocationManager mLocationManager = null;
	/**
	 * 0.0 marks "no previous fix"; the listener and drawmap skip distance and line drawing while
	 * either coordinate is 0.0.
	 */
	private Double prevlat = 0.0, prevlong = 0.0;
	private Double lat, longi;
	private DBHelper db;
	private ProgressDialog pd;
	/**
	 * startTime holds the uptime at start; the timer adds timeSwapBuff to each elapsed reading to
	 * get updatedTime.
	 */
	private long timeInMilliseconds = 0L;
	private long timeSwapBuff = 0L;
	private long updatedTime = 0L;
	private long startTime = 0L;
	/**
	 * Marker of the latest fix; its icon becomes blank_pin when the next fix arrives, so only the
	 * newest shows the full pin.
	 */
	private Marker now;
	/**
	 * Set when the map view is opened; while true the timer also writes the map's elapsed view.
	 */
	private boolean mapmode = false;
	private boolean start = false;
	/**
	 * Only the first fix in the activity's life animates the zoom; later trips just move the
	 * camera.
	 */
	private boolean zoomedIn = false;
	private TextView tv_date;
	/**
	 * Wall-clock start time of the current trip, shown on screen and saved with the trip.
	 */
	private String time = "00:00:00";
	/**
	 * JSON text built by ProgressCall; if building fails, whatever value it held before is what
	 * gets written.
	 */
	private String returnJson = " ";
	private LocationListener mLocationListeners;
	/**
	 * Index given to the next fix's marker snippet; it matches data_list.size() during a trip.
	 */
	private int fixIndex = 0;
	/**
	 * Wall-clock milliseconds of the first fix carrying a speed; 0 means none yet, and both start
	 * buttons reset it.
	 */
	static long avgStartTime = 0;

	// Date picked;
	static final int DATE_DIALOG_ID = 0;
	/**
	 * Seeded with today in init and changed by the date picker callback; updateDisplay reads none
	 * of them.
	 */
	private int pYear, pMonth, pDay;

	/**
	 * Builds the screen through init, then sets up ads, the marker info window and the wake lock;
	 * init must come first because it creates db and googleMap, which the rest use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call comes before the
		// layout is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_racemode);
		init();
		AdView mAdView = (AdView) findViewById(R.id.ad_view);
		// Ads show only while the stored purchase status is "false", and a request is loaded only
		// when Utils.addstatus is also true.
		if (db.getFullPurchaseStatus().equalsIgnoreCase("false")) {
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest;
			if(Utils.addstatus){
				adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
				mAdView.loadAd(adRequest);
			}
		}else{
			mAdView.setVisibility(View.GONE);
		}

		// One inflated view is reused for every marker; getInfoWindow returns null so the default
		// frame is kept and getInfoContents only fills its contents.
		googleMap.setInfoWindowAdapter(new InfoWindowAdapter() {

			View v = getLayoutInflater().inflate(R.layout.info_window_layout,
					null);

			@Override
			public View getInfoWindow(Marker arg0) {
				return null;
			}

			@Override
			public View getInfoContents(Marker arg0) {
				ViewHolder holder = new ViewHolder();
				holder.Speedtext = (TextView) v
						.findViewById(R.id.textView_speed);
				// The snippet is the fix index set in onLocationChanged; for the third fix of a
				// trip it is "2", which reads data_list.get(2).
				int pos = Integer.parseInt(arg0.getSnippet());
				System.out.println("position " + pos);
				holder.Speedtext.setText(" "
						+ Util.removeDot(String.valueOf(data_list.get(pos)
								.getSpeedString())));
				return v;
			}
		});
		
		// The lock keeps the screen on, dimmed, until onDestroy releases it.
		PowerManager mgr = (PowerManager)this.getSystemService(Context.POWER_SERVICE);

		mWakeLock = mgr.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
		    "SpeedoMetrics");

		mWakeLock.acquire();
		
		
	}

	@SuppressLint("NewApi")
	private void init() {

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Data = new Data(this);
		tv_speedtext = (TextView) findViewById(R.id.racemode_speed_text);
		tv_speedtext_val = (TextView) findViewById(R.id.racemode_speed_text_val);
		tv_speed_unit = (TextView) findViewById(R.id.racemode_speed_text_unit);
		tv_distance = (TextView) findViewById(R.id.racemode_distance_text);
		tv_distance_unit = (TextView) findViewById(R.id.racemode_distance_text_unit);
		tv_distance_val = (TextView) findViewById(R.id.racemode_distance_text_val);
		tv_elapsedtime = (TextView) findViewById(R.id.racemode_elapsedtime_text);
		tv_elapsedtime_text = (TextView) findViewById(R.id.racemode_elapsedtime_text_val);
		tv_avg_text = (TextView) findViewById(R.id.racemode_avgspeed_text);
		tv_avg_val = (TextView) findViewById(R.id.racemode_avgspeed_text_val);
		tv_max_text = (TextView) findViewById(R.id.racemode_maxspeed_text);
		tv_max_val = (TextView) findViewById(R.id.racemode_maxspeed_text_val);
		tv_altitude = (TextView) findViewById(R.id.racemode_altitude_text);
		tv_altitude_val = (TextView) findViewById(R.id.racemode_altitude_text_val);
		tv_altitude_unit = (TextView) findViewById(R.id.racemode_altitude_text_unit);
		tv_starttime = (TextView) findViewById(R.id.racemode_starttime_text);
		tv_starttime_val = (TextView) findViewById(R.id.racemode_starttime_text_val);
		
		tv_date = (TextView) findViewById(R.id.racemode_date);
		map_rlv = (RelativeLayout) findViewById(R.id.map_root);
		
		
		
		btn_start = (Button) findViewById(R.id.racemode_btn_start);
		btn_start.setOnTouchListener(this);
		btn_map = (Button) findViewById(R.id.racemode_btn_mapview);
		btn_map.setOnTouchListener(this);
		btn_share = (Button) findViewById(R.id.racemode_settings);
		btn_share.setOnTouchListener(this);
		btn_trans_back = (Button) findViewById(R.id.mapview_buttonback);
		btn_trans_back.setOnTouchListener(this);
		tv_select_vehicle = (TextView) findViewById(R.id.racemode_select_vehicle);
		ltv = (LinearLayout) findViewById(R.id.racemode_holder_date);
		lin_root = (RelativeLayout) findViewById(R.id.lin_root);

		// Four fonts come from asset paths 0 to 3; typeFace4 is used only for the shared image in
		// captureScreen.
		typeFace = Typeface.createFromAsset(getAssets(), Font.fontpath[0]);
		typeFace2 = Typeface.createFromAsset(getAssets(), Font.fontpath[1]);
		typeFace3 = Typeface.createFromAsset(getAssets(), Font.fontpath[2]);
		typeFace4 = Typeface.createFromAsset(getAssets(), Font.fontpath[3]);

		tv_speedtext.setTypeface(typeFace2);
		tv_speedtext_val.setTypeface(typeFace3);
		tv_speed_unit.setTypeface(typeFace2);
		tv_speed_unit.setText(Data.speedUnit().toLowerCase());
		tv_distance.setTypeface(typeFace2);
		tv_distance_unit.setTypeface(typeFace2);
		tv_distance_val.setTypeface(typeFace3);
		tv_distance_unit.setText(Data.distanceUnit().toLowerCase());
		tv_elapsedtime.setTypeface(typeFace2);
		tv_elapsedtime_text.setTypeface(typeFace3);
		tv_avg_text.setTypeface(typeFace2);
		tv_avg_val.setTypeface(typeFace3);
		tv_max_text.setTypeface(typeFace2);
		tv_max_val.setTypeface(typeFace3);
		tv_date.setTypeface(typeFace3);
		tv_altitude.setTypeface(typeFace2);
		tv_altitude_val.setTypeface(typeFace3);
		tv_altitude_unit.setTypeface(typeFace2);
		tv_starttime.setTypeface(typeFace2);
		tv_starttime_val.setTypeface(typeFace3);
		rlv = (RelativeLayout) findViewById(R.id.racemode_vehicle);
		rlv.setOnTouchListener(this);

		ltv.setOnTouchListener(this);
		

		db = new DBHelper(this);

		vehicle_list = new ArrayList<VehicleInfo>();
		// Loaded once; an empty list makes the vehicle row show a toast instead of the picker.
		vehicle_list.addAll(db.getVehicleDetails());

		btn_menu = (Button) findViewById(R.id.racemode_menu);
		btn_menu.setOnTouchListener(this);

		final Calendar cal = Calendar.getInstance();
		pYear = cal.get(Calendar.YEAR);
		pMonth = cal.get(Calendar.MONTH);
		pDay = cal.get(Calendar.DAY_OF_MONTH);
		updateDisplay();
		initializeLocationManager();
		// One listener object serves every trip, so its stored last location carries over between
		// trips.
		mLocationListeners = new LocationListener(LocationManager.GPS_PROVIDER);

		

		// Shows the zeroed starting values; max and speed are converted here because they are
		// still raw zeros.
		tv_max_val.setText("" + Data.roundDecimal(Data.convertSpeed(maxspeed), 0));
		tv_speedtext_val.setText("" + Util.removeDot(String.valueOf(Data.roundDecimal(Data.convertSpeed(speed), 0))));
		tv_avg_val.setText(Data.roundDecimal(Data.convertSpeed(avgspeed), 1) + "");
		tv_starttime_val.setText(time);
		// initMap assigns googleMap, so it has to run before the camera calls below.
		initMap();
		
		// The camera starts at a fixed coordinate until the first fix moves it to the rider.
		CameraUpdate point = CameraUpdateFactory.newLatLng(new LatLng(30, 133));
		googleMap.moveCamera(point);
		googleMap.animateCamera(point);
		
		pd = new ProgressDialog(this);

		// The fullscreen ad object exists only for unpaid users, matching the check in onDestroy.
		if(db.getFullPurchaseStatus().equalsIgnoreCase("false")){
			fullscreen = RevMob.start(this).createFullscreen(this,
					null);
			
		}
	}

	/**
	 * Acts on ACTION_DOWN only and returns false, so the touch is not consumed and the views still
	 * get their own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			switch (v.getId()) {
			case R.id.racemode_holder_date:

				// Relaunching this activity without animation and finishing the current one resets
				// all trip state; onDestroy stops the timer and updates first.
				Intent inn = new Intent(this, RacemodeActivity.class);
				startActivity(inn);
				overridePendingTransition(0, 0);
				finish();

				break;
			case R.id.racemode_menu:

				Intent in = new Intent(this, HomeActivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();

				break;
			case R.id.racemode_settings:
				// vone holds the race root view at the time of sharing; the image itself is built
				// from a separate layout.
				vone = findViewById(R.id.raceone);
				captureScreen();
				break;
			case R.id.racemode_vehicle:

				if (vehicle_list.size() > 0) {

					showVehicleList(tv_select_vehicle);
				} else {
					Toast.makeText(this, "No vehicle found", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			case R.id.racemode_btn_start:
				if (!start) {
					// Any player from an earlier start is released before a new one is created.
					if (mPlay != null)
						mPlay.release();
					mPlay = MediaPlayer.create(this, R.raw.beep_07);
					mPlay.start();
					start = true;
					// Each new trip restarts the fix index and the point list together and clears the
					// earlier trip's markers, keeping marker snippets aligned with data_list.
					fixIndex = 0;
					data_list = new ArrayList<TripInfo>();			
					googleMap.clear();
					btn_start.setBackgroundResource(R.drawable.stop_btn);
					btn_map_stop.setBackgroundResource(R.drawable.map_stop_btn);
					// Uptime is used, not wall time, so changing the device clock does not affect
					// the elapsed display.
					startTime = SystemClock.uptimeMillis();
					avgStartTime = 0;
					time = Date.getCurrentTime();
					tv_starttime_val.setText(time);
					customHandler.postDelayed(updateTimerThread, 0);

					
					// An interval and distance of 0 ask for every GPS fix; if the request throws,
					// the user is told and the trip runs with the timer but no fixes.
					try {
				        mLocationManager.requestLocationUpdates(
				                LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
				                mLocationListeners);
				    } catch (SecurityException | IllegalArgumentException e) {
				        Toast.makeText(this, "GPS not Found", Toast.LENGTH_SHORT).show();
				    }

				} else {
					// data_list is deliberately left alone here: askToSave may start ProgressCall,
					// which reads it, and the next start replaces it.
					start = false;
					btn_start.setBackgroundResource(R.drawable.start_btn);
					btn_map_stop.setBackgroundResource(R.drawable.map_start_btn);
					customHandler.removeCallbacks(updateTimerThread);
					distance = 0;
					speed = 0;
					avgspeed = 0;
					maxspeed = 0;
					// Zeroing the previous coordinates makes the next trip's first fix add no
					// distance and draw no line.
					lat = 0.0;
					longi = 0.0;
					prevlat = 0.0;
					prevlong = 0.0;
					
					notificationManager.cancel(0);

					if (mLocationManager != null) {

						// Failures while removing updates are ignored so the stop still reaches
						// askToSave.
						try {
							mLocationManager
									.removeUpdates(mLocationListeners);
						}catch (Exception ex) {
						}
					}
					askToSave();
				}
				break;
			case R.id.racemode_btn_mapview:
				// From now on the timer also writes the map's elapsed view.
				mapmode = true;
				map_rlv.setVisibility(View.VISIBLE);
				lin_root.setVisibility(View.INVISIBLE);

				break;
			case R.id.mapview_buttonback:
				lin_root.setVisibility(View.VISIBLE);
				map_rlv.setVisibility(View.INVISIBLE);
				break;
			}
			break;
		case MotionEvent.ACTION_UP:

			switch (v.getId()) {
			default:
				break;
			}
		}
		return false;
	}
	View vone;

	
	
	/**
	 * Shows a dialog listing vehicle models in vehicle_list order; a tap writes the model to txt
	 * and to car_id, which ProgressCall saves as the trip's vehicle.
	 */
	public void showVehicleList(TextView txt) {

		final Dialog dialog = new Dialog(RacemodeActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cat_row);

		ListView list = (ListView) dialog
				.findViewById(R.id.purpose_list_view);

		final ArrayList<String> models = new ArrayList<String>();

		for (int i = 0; i < vehicle_list.size(); i++) {
			models.add(vehicle_list.get(i).getModel());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				RacemodeActivity.this,
				android.R.layout.simple_list_item_1, models);

		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);

		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					int position, long arg3) {

				// position indexes models, which was filled in the same order as the list shown.
				txt.setText("" + models.get(position));
				car_id = models.get(position);
				dialog.dismiss();
			}

		});

		dialog.show();
	}

	/**
	 * Back key presses are consumed here, so the default handling in super.onKeyDown does not run
	 * for them.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only DATE_DIALOG_ID builds a dialog, a date picker seeded with pYear, pMonth and pDay; any
	 * other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, pDateSetListener, pYear,
					pMonth, pDay);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {

		// Stores the picked date and refreshes the date display.
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {

			pYear = year;
			pMonth = monthOfYear;
			pDay = dayOfMonth;
			updateDisplay();

		}
	};

	/**
	 * Puts today's date into tv_date's tag, not its text; ProgressCall saves that tag as the trip
	 * date.
	 */
	@SuppressLint("DefaultLocale")
	private void updateDisplay() {

		tv_date.setTag("" + Date.getTodayDate());

	}

	/**
	 * Binds the map overlay, gets the map when Play services are available, wires the back and
	 * start/stop buttons, and starts the orientation sensor that turns the arrow.
	 */
	private void initMap() {
		tv_map_speed_text = (TextView) findViewById(R.id.map_speed_text);
		tv_map_speed_val = (TextView) findViewById(R.id.map_speed_val);

		tv_timer = (TextView) findViewById(R.id.map_elapsed_text);
		tv_timer_val = (TextView) findViewById(R.id.map_elapsed_val);
		btn_map_stop = (Button) findViewById(R.id.map_stop);
		btn_map_back = (Button) findViewById(R.id.map_back);
		
		tv_map_speed_text.setTypeface(typeFace2);
		tv_map_speed_val.setTypeface(typeFace3);
		tv_map_speed_val.setText(""
				+ Util.removeDot(String.valueOf(Data.roundDecimal(
						Data.convertSpeed(speed), 0)
						+ " "
						+ Data.speedUnit().toLowerCase())));

		image = (ImageView) findViewById(R.id.map_arrow);
		tv_timer.setTypeface(typeFace2);
		tv_timer_val.setTypeface(typeFace3);
		
		

		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());

		// When Play services report anything but success, the user gets the library's error dialog
		// (request code 10) and googleMap is not assigned.
		if (status != ConnectionResult.SUCCESS) {
			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil
					.getErrorDialog(status, this, requestCode);
			dialog.show();

		} else {
			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.mapview_map);
			googleMap = fm.getMap();
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			// With gestures off the user cannot pan, so the camera only follows the fixes.
			googleMap.getUiSettings().setAllGesturesEnabled(false);

		}
		btn_map_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				lin_root.setVisibility(View.VISIBLE);
				map_rlv.setVisibility(View.INVISIBLE);

			}
		});
		
		// The background matches the current trip state when the map is built.
		if(start){
			btn_map_stop.setBackgroundResource(R.drawable.map_stop_btn);
		}
		else{
			btn_map_stop.setBackgroundResource(R.drawable.map_start_btn);
		}
		
		// Mirrors the main start/stop button, but without the beep, and keeps both buttons'
		// backgrounds in step.
		btn_map_stop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!start) {
					start = true;
					data_list = new ArrayList<TripInfo>();
					googleMap.clear();
					fixIndex = 0;
					btn_map_stop.setBackgroundResource(R.drawable.map_stop_btn);					
					btn_start.setBackgroundResource(R.drawable.stop_btn);
					startTime = SystemClock.uptimeMillis();
					avgStartTime = 0;
					time = Date.getCurrentTime();
					tv_starttime_val.setText(time);
					customHandler.postDelayed(updateTimerThread, 0);
					// Re-enables the map button when the trip starts.
					btn_map.setEnabled(true);
					try {
				        mLocationManager.requestLocationUpdates(
				                LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
				                mLocationListeners);
				    } catch (SecurityException | IllegalArgumentException e) {
				        Toast.makeText(RacemodeActivity.this, "GPS not Found", Toast.LENGTH_SHORT).show();
				    }

				} else {
					start = false;
					btn_map_stop.setBackgroundResource(R.drawable.map_start_btn);
					btn_start.setBackgroundResource(R.drawable.start_btn);
					customHandler.removeCallbacks(updateTimerThread);
					// the same resets as the main stop, so the next trip starts from zero
					distance = speed = maxspeed = 0;
					avgspeed = 0;
					lat = longi = prevlat = prevlong = 0.0;

					if (mLocationManager != null) {

						try {
							mLocationManager
									.removeUpdates(mLocationListeners);
						}catch (Exception ex) {
						}
					}
					
					notificationManager.cancel(0);
					askToSave();

				}
			}

		});

		// The orientation sensor at game rate feeds sensorlistener, which turns the map arrow.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mSensorManager.registerListener(sensorlistener,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
				SensorManager.SENSOR_DELAY_GAME);
	}

	/**
	 * Shows mm:ss:hh from updatedTime; for 125430 ms, secs is 125, so mins is 2, secs 5 and
	 * hundredths 43, giving "02:05:43"; minutes are not wrapped at 60.
	 */
	private Runnable updateTimerThread = new Runnable() {

		public void run() {

			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

			updatedTime = timeSwapBuff + timeInMilliseconds;

			int secs = (int) (updatedTime / 1000);
			int mins = secs / 60;
			secs = secs % 60;
			int hundredths = (int) (updatedTime % 1000) / 10;
			tv_elapsedtime_text.setText(""+String.format("%02d", mins)
					+ ":" + String.format("%02d", secs) + ":"
					+ String.format("%02d", hundredths));
			if (mapmode) {
				tv_timer_val.setText("" + String.format("%02d", mins) + ":"
						+ String.format("%02d", secs) + ":"
						+ String.format("%02d", hundredths));
			}
			// Re-posting with no delay runs it again on every pass of the main looper until a stop
			// or onDestroy removes it.
			customHandler.postDelayed(this, 0);
		}

	};

	/**
	 * Turns the arrow from its last angle to minus the rounded azimuth about its centre over 210
	 * ms; an azimuth of 90.4 gives a target of -90.
	 */
	SensorEventListener sensorlistener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float degree = Math.round(event.values[0]);

			RotateAnimation ra = new RotateAnimation(currentDegree, -degree,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);

			ra.setDuration(210);
			// Keeps the arrow at its end angle after the animation instead of snapping back.
			ra.setFillAfter(true);
			image.startAnimation(ra);
			currentDegree = -degree;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void initializeLocationManager() {
		// The manager is fetched once, from the application context, and reused by every trip.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		
		}
	}
	
	/**
	 * Stops the timer, location updates, sensor, player, notification and wake lock with the
	 * screen, so a trip left running stops too.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		if(db.getFullPurchaseStatus().equalsIgnoreCase("false")){
			fullscreen.hide();
		}
		// A trip left running (menu, date) stops its fixes and timer with the screen.
		customHandler.removeCallbacks(updateTimerThread);
		mLocationManager.removeUpdates(mLocationListeners);
		mSensorManager.unregisterListener(sensorlistener);
		if (mPlay != null)
			mPlay.release();
		notificationManager.cancel(0);
		mWakeLock.release();

	}

	/**
	 * Handles every GPS fix of a running trip: it updates distance, map, statistics and the stored
	 * point list, then posts the notification.
	 */
	private class LocationListener implements
			android.location.LocationListener {
		Location mLastLocation;

		public LocationListener(String provider) {
			// The provider name only labels the copy that each fix overwrites.
			mLastLocation = new Location(provider);
		}

		@TargetApi(16)
		@Override
		public void onLocationChanged(Location location) {
			mLastLocation.set(location);
			lat = mLastLocation.getLatitude();
			longi = mLastLocation.getLongitude();
			// Only when a previous fix exists is the old marker dimmed, leaving the full pin on
			// the newest fix.
			if (prevlat != null && prevlong != null  && prevlat.doubleValue() !=0.0 && prevlong.doubleValue() != 0.0 && now != null) {
				now.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.blank_pin));
			}

			// Distance accumulates only from the second fix of a trip on, because stopping a trip
			// resets prevlat and prevlong to 0.0.
			if (prevlat != null && prevlong != null && !prevlat.equals(0.0)&& !prevlong.equals(0.0)) {
				
				// The sum stays in distFrom's units; convertdistance changes it to the user's
				// unit, rounded to one decimal, for display.
				distance += Data.distFrom(prevlat, prevlong, lat, longi);
				tv_distance_val.setText(""
						+ Data.roundDecimal(
								Data.convertdistance(distance), 1));
			}

			// The snippet holds fixIndex, which equals this fix's position in data_list
			// because both start empty at trip start and grow once per fix; getInfoContents parses
			// it back.
			now = googleMap
					.addMarker(new MarkerOptions()
							.position(new LatLng(lat, longi))
							.snippet(String.valueOf(fixIndex))
							.icon(BitmapDescriptorFactory
									.fromResource(R.drawable.pin)));

			googleMap.moveCamera(CameraUpdateFactory
					.newLatLngZoom(new LatLng(lat, longi), 16));

			// The increment comes after the marker is added, so the next marker gets the next
			// index, in step with data_list.add below.
			fixIndex++;

			if (!zoomedIn) {
				googleMap.animateCamera(CameraUpdateFactory.zoomTo(16), 2000,
						null);
				zoomedIn = true;
			}

			// Runs before prevlat and prevlong are overwritten below; in the other order the
			// segment would join the fix to itself.
			drawmap(lat, longi, prevlat, prevlong);		
		

			prevlat = lat;
			prevlong = longi;
			
			
			// Speed changes only on fixes that carry one; other fixes keep showing the last value.
			if (location.getSpeed() >= 0 && location.hasSpeed() && mLastLocation != null ) {

				// The average's start time is taken from the first fix that carries a speed and is
				// kept while non-zero; starting a trip clears it.
				if (avgStartTime == 0) {
					avgStartTime = System.currentTimeMillis();
				}

				// The fix speed is in metres per second, times 3600 / 1000 gives km/h, then
				// convertSpeed gives the user's unit; 25 m/s becomes 90 before conversion.
				speed = (float) Data.convertSpeed(location.getSpeed() * (60 * 60) / 1000);
				prevspeed = speed;
				if (speed > maxspeed) {
					maxspeed = speed;
				}

			}

			// maxspeed and speed are already converted, so they are only rounded here.
			tv_max_val.setText(""+Data.roundDecimal(maxspeed, 0));
			tv_map_speed_val.setText(""+ Util.removeDot(String.valueOf(Data.roundDecimal(speed, 0)) + " "+ Data.speedUnit().toLowerCase()));
			tv_speedtext_val.setText("" + Util.removeDot(String.valueOf(Data.roundDecimal(speed, 0))));
			// The average uses the distance text as displayed, already rounded; with no
			// speed-carrying fix yet, start is 0, the span is the whole epoch and the result is
			// close to zero.
			tv_avg_val.setText(""+ AVGSpeed(avgStartTime,
					System.currentTimeMillis(),Float.parseFloat(tv_distance_val.getText().toString())));
			tv_altitude_val.setText(""+Data.roundDecimal(location.getAltitude(), 1));
			
			// The stored speed string keeps the unit's original case, unlike the views.
			TripInfo ti = new TripInfo();
			ti.setSpeedString(Util.removeDot(String.valueOf(Data.roundDecimal(speed, 0)))+ " " + Data.speedUnit());
			ti.setLat(lat);
			ti.setLongi(longi);			
		
			data_list.add(ti);		
		
			Intent intent = new Intent(RacemodeActivity.this,
					RacemodeActivity.class);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(RacemodeActivity.this);
			stackBuilder.addParentStack(RacemodeActivity.class);
			stackBuilder.addNextIntent(intent);
			PendingIntent resultPendingIntent = PendingIntent.getActivity(
					RacemodeActivity.this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			
			// Id 0 is replaced on each fix; it is not ongoing, so it can be swiped away, and stop
			// or onDestroy cancels it.
			Notification n = new NotificationCompat.Builder(RacemodeActivity.this)
					.setContentTitle("Speedometrics")
							.setContentText("Speed : " + Util.removeDot(String.valueOf(Data.roundDecimal(speed, 0))) + " "+ Data.speedUnit().toLowerCase() + "\n Distance : "
									+ Data.roundDecimal(Data.convertdistance(distance), 1) + " " + Data.distanceUnit())
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(false).setPriority(Notification.PRIORITY_HIGH)
					.setOngoing(false)
					.build();

			notificationManager.notify(0, n);

		}

		@Override
		public void onProviderDisabled(String provider) {
			// Shown whenever the GPS provider is switched off while this listener is registered.
			Toast.makeText(RacemodeActivity.this, "GPS not Found", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Draws a blue segment of width 10 from the previous fix to the current one; a previous
	 * coordinate of exactly 0, as on the first fix of a trip, draws nothing.
	 */
	public void drawmap(double latid, double longid, double pLati,
			double plongi) {
		if (pLati != 0 && plongi != 0) {
			LatLng prev = new LatLng(pLati, plongi);
			LatLng my = new LatLng(latid, longid);
			googleMap.addPolyline(new PolylineOptions()
					.add(prev, my).width(10)
					.color(Color.BLUE));
		}
	}

	/**
	 * Asks whether to save the finished trip; OK runs ProgressCall, and cancel just closes the
	 * dialog, leaving data_list to be replaced at the next start.
	 */
	void askToSave() {
		final Dialog dialog = new Dialog(RacemodeActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);
		getWindow().getDecorView().setBackgroundResource(
				android.R.color.transparent);
		Button ok = (Button) dialog.findViewById(R.id.OkButton);
		Button cancel = (Button) dialog.findViewById(R.id.cancelButton);
		TextView mes = (TextView) dialog.findViewById(R.id.dialogMessage);
		mes.setText("Would you like to save Race details?");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ProgressCall().execute("creating....");
				dialog.dismiss();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Back and outside touches cannot dismiss it; only the two buttons close it.
		dialog.setCancelable(false);

	}

	/**
	 * Shows the progress dialog, then in the background writes the trip points as JSON, adds a
	 * database row and appends a summary entry; onPostExecute hides the dialog.
	 */
	public class ProgressCall extends
			AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Saving...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			try {
				// The output has the form {"data":[{"latitude":…,"longitude":…,"speed":"…"},…]},
				// one object per fix in data_list order.
				final JSONObject root = new JSONObject();
				JSONArray list = new JSONArray();
				JSONObject listVal;
				for (int i = 0; i < data_list.size(); i++) {
					listVal = new JSONObject();
					listVal.put("latitude",data_list.get(i).getLat());
					listVal.put("longitude",data_list.get(i).getLongi());
					listVal.put("speed",data_list.get(i).getSpeedString());					
					list.put(i, listVal);
				}
				root.put("data", list);
				returnJson = root.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Saved trips go under Speedometrics/Data on external storage, and the folder is
			// created if missing.
			String exportDir = String.valueOf(Environment.getExternalStorageDirectory())+ "/Speedometrics/Data";
			File folder = new File(exportDir);
			if (!folder.exists()) {
				folder.mkdirs();
			}			
			Calendar c = Calendar.getInstance();
			// Naming the file "<current millis>data.json" gives each save its own file, so append
			// mode writes into a new file.
			String fileName = c.getTimeInMillis()+"data.json";
			final File file = new File(folder, fileName);
			FileWriter fw;
			try {
				fw = new FileWriter(file,true);
				fw.write(returnJson);
				fw.flush();
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
				// no database entry for a file that wasn't written
				return null;
			}

			// The row is filled from the displayed texts with units added: vehicle, date tag, max
			// speed, distance, start time, file path, elapsed time, the mode "Racemode" and
			// altitude.
			db.insertEntry(
					car_id,
					tv_date.getTag().toString(),
					tv_max_val.getText().toString() + " "+ Data.speedUnit().toLowerCase(),
					tv_distance_val.getText().toString() + " "+ Data.distanceUnit().toLowerCase(),
					time, file.getAbsolutePath(),
					tv_elapsedtime_text.getText().toString(),"Racemode",tv_altitude_val.getText().toString() + " "
							+ tv_altitude_unit.getText().toString());

			// The summary entry takes max speed from the displayed text and the raw, unconverted
			// distance.
			TripInfo ti = new TripInfo();
			ti.setDate(tv_date.getTag().toString());
			ti.setMaxSpeed(Double.parseDouble(tv_max_val.getText().toString()));
			ti.setDistance(distance);
			ti.setFilePath(file.getAbsolutePath());
			data_list.add(ti);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Runs on the UI thread once the save finishes, whether the file was written or not.
			pd.dismiss();

		}
	}

	/**
	 * Average speed from the elapsed wall time and the displayed distance; for 180000 ms,
	 * timetotal is 0.05 hours, so the result is convertdistanceAvg(distance) / 0.05, then
	 * converted and cut to one decimal.
	 */
	double AVGSpeed(long start, long current, float distance) {
		double avgspeed = 0;
		double timetotal = current - start;
		// Equal start and current times return 0 and skip a division by zero.
		if (timetotal != 0) {
			// Milliseconds to hours: divides by 3600000.
			timetotal /= (1000 * 3600);
			avgspeed = Data.convertdistanceAvg(distance) / timetotal;
			// The "#.#" pattern keeps at most one decimal, and parseDouble turns the text back
			// into a number.
			DecimalFormat df_ = new DecimalFormat("#.#");
			avgspeed = Double
					.parseDouble(df_.format(Data.convertSpeed(avgspeed)));
		}
		return avgspeed;

	}

	/**
	 * On any broadcast it receives, it removes notification 0.
	 */
	public static class ButtonReceiver extends BroadcastReceiver {
		public ButtonReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(NOTIFICATION_SERVICE);
			notificationManager.cancel(0);

			System.out.println("received");

		}
	}
	
	
	/**
	 * Builds a shareable image: copies the current values into a separate layout, renders it to a
	 * bitmap, saves it as Speedometrics/temp/share.jpg, adds it to the gallery, then opens a share
	 * chooser with a max-speed message.
	 */
	public void captureScreen(){
		LinearLayout l =(LinearLayout) getLayoutInflater().inflate(R.layout.photo_racemode, null) ;
		
		TextView tv_speedtext = (TextView) l.findViewById(R.id.racemode_speed_text);
		TextView tv_speedtext_val = (TextView) l.findViewById(R.id.result_speed_text_val);
		TextView tv_distance = (TextView) l.findViewById(R.id.racemode_distance_text);
		TextView tv_distance_unit = (TextView) l.findViewById(R.id.racemode_distance_text_unit);
		TextView tv_distance_value = (TextView) l.findViewById(R.id.racemode_distance_text_val);
		TextView tv_elapsedtime = (TextView) l.findViewById(R.id.racemode_elapsedtime_text);
		TextView tv_elapsedtime_text = (TextView) l.findViewById(R.id.racemode_elapsedtime_text_val);
		TextView tv_avg_text = (TextView) l.findViewById(R.id.racemode_avgspeed_text);
		TextView tv_avg_val = (TextView) l.findViewById(R.id.racemode_avgspeed_text_val);
		TextView tv_max_text = (TextView) l.findViewById(R.id.racemode_maxspeed_text);
		TextView tv_max_val = (TextView) l.findViewById(R.id.racemode_maxspeed_text_val);
		TextView tv_altitude = (TextView) l.findViewById(R.id.racemode_altitude_text);
		TextView tv_altitude_val = (TextView) l.findViewById(R.id.racemode_altitude_text_val);
		TextView tv_altitude_unit = (TextView) l.findViewById(R.id.racemode_altitude_text_unit);
		TextView tv_starttime = (TextView) l.findViewById(R.id.racemode_starttime_text);
		TextView tv_starttime_val = (TextView) l.findViewById(R.id.racemode_starttime_text_val);
		TextView speedo = (TextView) l.findViewById(R.id.textView_speedo);
		speedo.setTypeface(typeFace4);
		speedo.setTextColor(Color.WHITE);
		tv_speedtext.setTypeface(typeFace2);
		tv_speedtext_val.setTypeface(typeFace3);
		tv_distance_unit.setTypeface(typeFace2);
		tv_distance.setTypeface(typeFace2);
		tv_distance_value.setTypeface(typeFace3);
		tv_elapsedtime.setTypeface(typeFace2);
		tv_elapsedtime_text.setTypeface(typeFace3);
		tv_avg_text.setTypeface(typeFace2);
		tv_avg_val.setTypeface(typeFace3);
		tv_max_text.setTypeface(typeFace2);
		tv_max_val.setTypeface(typeFace3);
		tv_altitude.setTypeface(typeFace2);
		tv_altitude_val.setTypeface(typeFace3);
		tv_altitude_unit.setTypeface(typeFace2);
		tv_starttime.setTypeface(typeFace2);
		tv_starttime_val.setTypeface(typeFace3);
		
		// The layout's speed-value slot shows the chosen vehicle, or "Not selected" while the
		// label still reads "Select Vehicle".
		if (!tv_select_vehicle.getText().toString().equalsIgnoreCase("Select Vehicle"))
			tv_speedtext_val.setText(tv_select_vehicle.getText().toString());
		else
			tv_speedtext_val.setText("Not selected");
		

		tv_altitude_val.setText(this.tv_altitude_val.getText().toString());
		tv_starttime_val.setText(this.tv_starttime_val.getText().toString());
		tv_distance_unit.setText(this.tv_distance_unit.getText().toString());
		tv_distance_value.setText("" + this.tv_distance_val.getText().toString());
		tv_distance_value.setTextColor(Color.WHITE);

		tv_elapsedtime_text.setText(this.tv_elapsedtime_text.getText().toString());
		tv_avg_val.setText(this.tv_avg_val.getText().toString());
		tv_max_val.setText(this.tv_max_val.getText().toString());
		
		// Measuring with no limits lets the layout take its natural size, and the layout call is
		// needed before the drawing cache holds anything.
		l.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		l.layout(0, 0, l.getMeasuredWidth(), l.getMeasuredHeight());
		l.setDrawingCacheEnabled(true);
		l.buildDrawingCache(true);
		// createBitmap makes a copy, so turning the cache off afterwards keeps the image.
		Bitmap bit = Bitmap.createBitmap(l.getDrawingCache());
		l.setDrawingCacheEnabled(false);
		String extr = Environment.getExternalStorageDirectory().toString()+ File.separator +"Speedometrics"+File.separator+"temp";
		String fileName = "share.jpg";


		File f = new File(extr);
		// mkdirs also creates Speedometrics when no trip has been saved yet.
		if(!f.exists())
		{
			// mkdirs also creates Speedometrics when no trip has been saved yet.
			f.mkdirs();
		}
		// The same file name is used every time, so each share overwrites the last image.
		File myPath = new File(extr, fileName);
		try (FileOutputStream fos = new FileOutputStream(myPath)) { // closed on failure too
			bit.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			MediaStore.Images.Media.insertImage(getContentResolver(), bit , "Screen" , "screen");
		} catch (Exception e) {
			e.printStackTrace();
			// nothing to share without the image
			Toast.makeText(this, "Image not saved", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The message uses the max speed copied into the image layout, which matches the screen.
		String msg = "Maximum Speed was " + tv_max_val.getText().toString() + " with SpeedoMetrics";
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
		// The stream points at the saved JPEG through a file Uri.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(myPath));
		sendIntent.setType("image/*");

		Intent openInChooser = Intent.createChooser(sendIntent, "Share");
		startActivity(openInChooser);
		overridePendingTransition(0, 0);
		
	}
	
	/**
	 * Goes back to the home screen without animation and finishes this activity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent inn = new Intent(this, HomeActivity.class);
		startActivity(inn);
		overridePendingTransition(0, 0);
		finish();
	}
	
}
