/*
 * Measures a vehicle's acceleration run from GPS fixes. The user picks a speed run or a
 * quarter-mile run, then starts it either at once or through a red, yellow, green countdown, while
 * the screen shows live speed, maximum, distance, average speed and a running timer. Once
 * recording starts, the location listener adds fix-to-fix distance and updates the readings, and
 * handler-posted runnables drive the lights, the timer, a once-a-second sample list and, for
 * quarter-mile runs, a distance check that ends the run. Stopping hands the samples to
 * ProgressCall, which writes them as JSON to external storage, inserts a trip row, reads the file
 * back and opens a result dialog with split times, a speed graph and a share image. The
 * recordstart flag decides whether fixes are processed at all, and onPause cancels the location
 * updates and all four runnables, which onResume's location request follows.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.GraphViewSeries;
import com.jjoe64.graphview.LineGraphView;
import com.revmob.ads.fullscreen.RevMobFullscreen;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.speedometrics.info.VehicleInfo;
import com.velviria.speedview.PowerView;
import com.velviria.utils.Data;
import com.velviria.utils.Date;
import com.velviria.utils.Font;
import com.velviria.utils.JSONParser;
import com.velviria.utils.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class PowerActivity extends Activity {
	private static final String TAG = "Speedometrics";
	private TextView tv_dis, power_speed_unit;
	/**
	 * Static so the static loadBitmapFromView can use it; it is only set in init, so that method
	 * needs an activity created first.
	 */
	static Typeface typeFace4;
	static long avgStartTime = 0L;
	private RelativeLayout rlv;
	private ArrayList<VehicleInfo> vehicle_list;
	private DBHelper db;
	private TextView tv_disval, tv_avgspeed, tv_avgspeedval, tv_timer,
			tv_unit, tv_date, tv_select_vehicle, tvmaxspeed, tv_max,
			start, delay_start;
	private PowerView pv;
	private Button menu, speedrun, onefourthrun;
	TextView speedval;
	private MediaPlayer mPlay;
	private long startTime = 0L;
	private Handler customHandler = new Handler();
	private LocationManager mLocationManager = null;
	private static final Long LOCATION_INTERVAL = 0L;
	private static final float LOCATION_DISTANCE = 0f;
	/**
	 * Delay in ms between countdown steps; lightBlink reposts itself with it.
	 */
	private Long milis = 1000L;
	private LocationListener mLocationListeners;
	/**
	 * Accumulated Data.distFrom distance. It is cleared only by the result dialog's Back button
	 * (and Share, which clicks Back), not when a new run starts.
	 */
	private float distance = 0;
	private Handler handler;
	private boolean delayrunning;
	private boolean redcolor = false;
	private boolean greencolor = false;
	private boolean yellowcolor = false;
	private ImageView red, green, yellow;
	private Handler checkhandler, savehandler;
	private RelativeLayout delaystart;
	private LinearLayout startlayout;
	/**
	 * Last fix taken while recording: null until the first recorded fix, set to 0.0 by Back.
	 */
	private Double lat, longi;
	/**
	 * While false, onLocationChanged ignores fixes; set at the green light or by the Start click.
	 */
	private boolean recordstart = false;
	/**
	 * Previous fix for distance; null or 0.0 means there is none, so the next fix adds no
	 * distance.
	 */
	private Double prevlat = 0.0, prevlong = 0.0;
	private Calendar c;
	private ArrayList<TripInfo> data;
	/**
	 * Highest speed seen, in the converted unit; like distance, only cleared by Back.
	 */
	private float speed = 0, maxspeed = 0;
	private double prevspeed = 0, avgspeed = 0;
	/**
	 * selectrun stays empty until a run type is chosen, then holds "Speedrun" or "one_fourthrun";
	 * time holds the run's wall-clock start in ms as a string.
	 */
	private String selectrun = "", car_id = " ", time = " ";
	private Data Data;
	private ProgressDialog pd;
	private JSONParser jp;
	private ArrayList<TripInfo> Data_list;
	/**
	 * powerid is the row id returned by insertEntry, used to link the detail row stored by the
	 * result dialog.
	 */
	private long powerid, timeInMilliseconds = 0L;
	private ArrayList<Double> speedl, distancel;
	private ArrayList<String> speedtime;
	private SharedPreferences pref;
	protected PowerManager.WakeLock mWakeLock;

	long timeSwapBuff = 0L, updatedTime = 0L;
	private String msg = " ";
	private AdView mAdView;

	int sixtyCount = 0, hundredCount = 0, quarterMileCount = 0,
			maxRangeCount = 0, hundred100mCount = 0, twoHundredCount = 0,
			fiveHundredCount = 0, thousandCount = 0, twoThousandCount = 0,
			sixtyMaxCount = 0, hundredMaxCount = 0, sixtyRangeCount = 0;
	public static RevMobFullscreen fullscreen;
	/**
	 * Whole-number offset added to the km/h speed, parsed from the settings_adjustment preference
	 * on each fix.
	 */
	int speed_adjust = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_powermode);
		init();
		mAdView = (AdView) findViewById(R.id.ad_view);
		// Ads show only when the stored purchase status is the string "false", and load only when
		// Utils.addstatus is also set; any other status hides the banner.
		if (db.getFullPurchaseStatus().equalsIgnoreCase("false")) {
			mAdView.setVisibility(View.VISIBLE);
			AdRequest adRequest = new AdRequest.Builder().addTestDevice(
					AdRequest.DEVICE_ID_EMULATOR).build();
			if (Utils.addstatus)
				mAdView.loadAd(adRequest);
		} else {
			mAdView.setVisibility(View.GONE);
		}
		// A dim-screen wake lock keeps the display on for the whole life of the screen; onDestroy
		// releases it.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
				"SpeedoMetrics");
		mWakeLock.acquire();
	}

	private void init() {
		Data = new Data(this);
		pref = getSharedPreferences("speedometricspref",
				Context.MODE_PRIVATE);
		speedval = (TextView) findViewById(R.id.speed);
		tv_dis = (TextView) findViewById(R.id.powermeter_dis);
		tv_disval = (TextView) findViewById(R.id.powermeter_dis_val);
		tv_avgspeed = (TextView) findViewById(R.id.powermeter_avg_speed);
		tv_avgspeedval = (TextView) findViewById(R.id.powermeter_avg_speed_val);
		tv_timer = (TextView) findViewById(R.id.powermeter_timer);
		tv_date = (TextView) findViewById(R.id.powermeter_date);
		tv_select_vehicle = (TextView) findViewById(R.id.powermeter_select_vehicle);
		tv_unit = (TextView) findViewById(R.id.powermeter_dis_unit);
		speedrun = (Button) findViewById(R.id.powermeter_btn_speed_run);
		onefourthrun = (Button) findViewById(R.id.powermeter_btn_onefourth);
		delay_start = (TextView) findViewById(R.id.text_delay);
		red = (ImageView) findViewById(R.id.image_red);
		green = (ImageView) findViewById(R.id.image_green);
		yellow = (ImageView) findViewById(R.id.image_yellow);
		tv_max = (TextView) findViewById(R.id.speedometer_maxspeed_val);
		delaystart = (RelativeLayout) findViewById(R.id.powermeter_delay_start);
		start = (TextView) findViewById(R.id.text_start);
		// Vehicles are read once, at creation; the picker offers only this snapshot.
		db = new DBHelper(this);
		vehicle_list = new ArrayList<VehicleInfo>();
		vehicle_list.addAll(db.getVehicleDetails());
		rlv = (RelativeLayout) findViewById(R.id.powermeter_vehicle);
		startlayout = (LinearLayout) findViewById(R.id.powermeter_start);
		tvmaxspeed = (TextView) findViewById(R.id.powermeter_maxspeed);
		pv = (PowerView) findViewById(R.id.powermeter_view1);
		menu = (Button) findViewById(R.id.powermeter_menu);
		power_speed_unit = (TextView) findViewById(R.id.powermeter_dis_unit);

		// Three faces from Font.fontpath indices 1 to 3; the fourth index is kept in the static
		// field for the share image.
		Typeface typeFace2 = Typeface.createFromAsset(getAssets(),
				Font.fontpath[1]);
		Typeface typeFace3 = Typeface.createFromAsset(getAssets(),
				Font.fontpath[2]);
		typeFace4 = Typeface.createFromAsset(getAssets(), Font.fontpath[3]);

		tv_dis.setTypeface(typeFace2);
		tv_avgspeed.setTypeface(typeFace2);
		tv_disval.setTypeface(typeFace3);
		tv_avgspeedval.setTypeface(typeFace3);
		tv_timer.setTypeface(typeFace3);
		tv_date.setTypeface(typeFace2);
		tv_select_vehicle.setTypeface(typeFace2);
		speedrun.setTypeface(typeFace3);
		onefourthrun.setTypeface(typeFace3);
		delay_start.setTypeface(typeFace4);
		tvmaxspeed.setTypeface(typeFace4);
		start.setTypeface(typeFace4);
		tv_max.setTypeface(typeFace4);
		tv_unit.setTypeface(typeFace2);
		power_speed_unit.setTypeface(typeFace3);

		power_speed_unit.setText(Data.speedUnit());
		// An idle player exists from the start so the first release() in lightBlink or the Start
		// click has an object to free.
		mPlay = new MediaPlayer();
		handler = new Handler();
		checkhandler = new Handler();
		savehandler = new Handler();
		tv_date.setText("" + Date.getTodayDate());
		// Every colour flag is still false here, so all three lights are drawn unlit.
		redGlow();
		yellowGlow();
		greenGlow();
		Listener();
		pv.setTargetValue(0);
		speedval.setText("0");
		// The manager must exist before onResume requests updates with the listener built next.
		initializeLocationManager();
		mLocationListeners = new LocationListener(
				LocationManager.GPS_PROVIDER);

		pd = new ProgressDialog(PowerActivity.this);
		jp = new JSONParser();
	}

	private void initializeLocationManager() {
		Log.e(TAG, "initializeLocationManager");
		// Reuses an existing manager, so calling this again does not replace it.
		if (mLocationManager == null) {
			mLocationManager = (LocationManager) getApplicationContext()
					.getSystemService(Context.LOCATION_SERVICE);
		}
	}

	@Override
	public void onBackPressed() {
		// Besides the default back handling, opens HomeActivity with no transition animation and
		// finishes this screen.
		super.onBackPressed();
		Intent in = new Intent(PowerActivity.this, HomeActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();

	}

	/**
	 * Countdown state machine driven by the three colour flags: each call lights one step, moves
	 * the flags on and posts itself again after milis ms. From a 3-sec-start click at t=0, red
	 * glows with a beep at 0 ms, yellow at 1000 ms, and at 2000 ms green glows, the start beep
	 * plays and recording begins; every later tick dims green and stops the player until
	 * stopRepeatingTask.
	 */
	public Runnable lightBlink = new Runnable() {
		public void run() {

			if (redcolor) {
				// Each glow method reads its flag before the flags move on, so this tick shows the
				// current colour lit and the others dim.
				redGlow();
				yellowGlow();
				greenGlow();
				yellowcolor = true;
				redcolor = false;
				// The previous player is released before a new one is created for each beep.
				mPlay.release();
				mPlay = MediaPlayer.create(PowerActivity.this, R.raw.beep3);
				mPlay.start();
			} else if (yellowcolor) {
				redGlow();
				yellowGlow();
				greenGlow();
				greencolor = true;
				yellowcolor = false;
				mPlay.release();
				mPlay = MediaPlayer.create(PowerActivity.this, R.raw.beep3);
				mPlay.start();
			} else if (greencolor) {
				/* Start capturing GPS Value */
				redGlow();
				yellowGlow();
				greenGlow();
				greencolor = false;
				mPlay.release();
				mPlay = MediaPlayer.create(PowerActivity.this, R.raw.beep7);
				mPlay.start();
				// Recording begins: wall-clock start time for the saved run, the last known
				// position as the first distance point, and the uptime base for the timer.
				c = Calendar.getInstance();
				time = String.valueOf(c.getTimeInMillis());
				recordstart = true;
				prevlat = lat;
				prevlong = longi;
				startTime = SystemClock.uptimeMillis();
				// Zero makes the next fix that has a speed restart the average-speed clock.
				avgStartTime = 0;
				customHandler.postDelayed(updateTimerThread, 0);
			} else {
				greenGlow();
				mPlay.stop();
			}
			// Posted on every branch, so the runnable keeps ticking after green until it is
			// removed.
			handler.postDelayed(lightBlink, milis);
		}
	};

	/**
	 * Runs the first step at once on the calling thread; later steps come from the handler.
	 */
	void startRepeatingTask() {
		lightBlink.run();
	}

	void stopRepeatingTask() {
		handler.removeCallbacks(lightBlink);
	}

	/**
	 * Shows elapsed uptime since startTime plus timeSwapBuff as mm:ss:cc. For 75230 ms: secs 75,
	 * mins 1, secs 15, hundredths 23, giving "01:15:23".
	 */
	private Runnable updateTimerThread = new Runnable() {
		public void run() {
			timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
			updatedTime = timeSwapBuff + timeInMilliseconds;
			int secs = (int) (updatedTime / 1000);
			int mins = secs / 60;
			secs = secs % 60;
			int hundredths = (int) (updatedTime % 1000) / 10;
			tv_timer.setText("" + String.format("%02d", mins) + ":"
					+ String.format("%02d", secs) + ":"
					+ String.format("%02d", hundredths));

			// A zero delay reposts at once, so the text refreshes on every pass of the main looper
			// until its callbacks are removed.
			customHandler.postDelayed(this, 0);

		}

	};

	/**
	 * Polls every 100 ms during a quarter-mile run. Once distance reaches 0.25, in the units
	 * returned by Data.distFrom, it stops the lights, the timer, sampling and its own polling,
	 * frees the controls as the manual stops do, and saves the run if recording had begun.
	 */
	public Runnable checkquarter = new Runnable() {
		public void run() {
			if (distance >= .25) {
				startlayout.setClickable(true);
				delaystart.setClickable(true);
				speedrun.setClickable(true);
				onefourthrun.setClickable(true);
				delayrunning = false;
				delay_start.setText("3 SEC START");
				start.setText("START");
				delay_start.setTextColor(Color.WHITE);
				start.setTextColor(Color.WHITE);
				stopRepeatingTask();
				customHandler.removeCallbacks(updateTimerThread);
				stopCheckingTask();
				stopSavingTask();
				// A countdown run that ends before green still has recordstart false, so nothing
				// is saved.
				if (recordstart == true) {
					new ProgressCall().execute(new String[] { "creating...." });
					recordstart = false;
				}
			} else
				checkhandler.postDelayed(checkquarter, 100);
		}
	};

	void startCheckingTask() {
		checkquarter.run();
	}

	void stopCheckingTask() {
		checkhandler.removeCallbacks(checkquarter);
	}

	/**
	 * Appends one snapshot every second to data, which ProgressCall turns into JSON. It starts as
	 * soon as a run is armed, so with the countdown the first samples come before the timer starts
	 * and carry whatever timer text is shown then.
	 */
	public Runnable savingData = new Runnable() {
		public void run() {
			TripInfo ti = new TripInfo();
			ti.setSpeed(speed);
			ti.settimer(tv_timer.getText().toString());
			ti.setDistance(distance);
			ti.setAvgSpeed(avgspeed);
			// Before any recorded fix lat and longi are null, so the sample stores 0.0 for both.
			if (lat != null && longi != null) {
				ti.setLat(lat);
				ti.setLongi(longi);
			} else {
				ti.setLat(0.0);
				ti.setLongi(0.0);
			}
			data.add(ti);
			savehandler.postDelayed(savingData, 1000);
		}
	};

	void startSavingTask() {
		savingData.run();
	}

	void stopSavingTask() {
		savehandler.removeCallbacks(savingData);
	}

	/**
	 * Rebuilds the red light image on a canvas 10 px wider and taller, with the light drawn 5 px
	 * in from each edge. Underneath, the light's alpha mask is drawn with the paint: red with an
	 * outer blur when redcolor is set, giving a halo round the lit image; otherwise the default
	 * paint with no blur under the unlit image.
	 */
	private void redGlow() {
		int marginPx = 10;
		int margin = marginPx / 2;
		int radius = 15;
		int color = Color.rgb(255, 0, 0);
		Paint paint = new Paint();
		Bitmap src;
		if (redcolor) {
			src = BitmapFactory.decodeResource(getResources(),
					R.drawable.red_light);
			paint.setColor(color);
			paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
		} else {
			src = BitmapFactory.decodeResource(getResources(),
					R.drawable.red_light_without_glow);
		}
		// The alpha mask has the light's shape; an OUTER blur paints only outside that shape, so
		// the image drawn on top stays sharp.
		Bitmap alpha = src.extractAlpha();

		Bitmap bmp = Bitmap.createBitmap(src.getWidth() + marginPx,
				src.getHeight() + marginPx, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		canvas.drawBitmap(alpha, margin, margin, paint);
		canvas.drawBitmap(src, margin, margin, null);
		red.setImageBitmap(bmp);

	}

	/**
	 * Same construction as redGlow, keyed on yellowcolor, with an amber halo.
	 */
	private void yellowGlow() {
		int marginPx = 10;
		int margin = marginPx / 2;
		int radius = 15;
		int color = Color.rgb(255, 185, 20);
		Paint paint = new Paint();
		Bitmap src;
		if (yellowcolor) {
			paint.setColor(color);
			paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
			src = BitmapFactory.decodeResource(getResources(),
					R.drawable.yellow_light);
		} else {
			src = BitmapFactory.decodeResource(getResources(),
					R.drawable.yellow_light_without_glow);
		}
		Bitmap alpha = src.extractAlpha();
		Bitmap bmp = Bitmap.createBitmap(src.getWidth() + marginPx,
				src.getHeight() + marginPx, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		canvas.drawBitmap(alpha, margin, margin, paint);
		canvas.drawBitmap(src, margin, margin, null);
		yellow.setImageBitmap(bmp);

	}

	/**
	 * Same construction as redGlow, keyed on greencolor, with a green halo.
	 */
	private void greenGlow() {
		int marginPx = 10;
		int margin = marginPx / 2;
		int radius = 15;
		int color = Color.rgb(76, 197, 82);
		Paint paint = new Paint();
		Bitmap src;
		if (greencolor == true) {
			paint.setColor(color);
			paint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.OUTER));
			src = BitmapFactory.decodeResource(getResources(),
					R.drawable.green_light);

		} else {
			src = BitmapFactory.decodeResource(getResources(),
					R.drawable.green_light_without_glow);
		}
		Bitmap alpha = src.extractAlpha();
		Bitmap bmp = Bitmap.createBitmap(src.getWidth() + marginPx,
				src.getHeight() + marginPx, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);

		canvas.drawBitmap(alpha, margin, margin, paint);
		canvas.drawBitmap(src, margin, margin, null);
		green.setImageBitmap(bmp);

	}

	/**
	 * Lists the stored vehicles by model name. Choosing one writes the model to txt and to car_id,
	 * which is passed as the first argument to insertEntry when a run is saved.
	 */
	public void showVehicleList(final TextView txt) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.cat_row);
		ListView list = (ListView) dialog.findViewById(R.id.purpose_list_view);
		final ArrayList<String> models = new ArrayList<String>();
		for (int i = 0; i < vehicle_list.size(); i++)
			models.add(vehicle_list.get(i).getModel());
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, models);
		adapter.notifyDataSetChanged();
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, final View v,
					final int position, final long arg3) {
				txt.setText("" + models.get(position));
				car_id = models.get(position);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Wires every control. A run can be armed only after a run type is chosen; once armed, both
	 * run-type buttons and the other start control are made unclickable until the run stops, so
	 * only one start path is active at a time.
	 */
	private void Listener() {
		rlv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (vehicle_list.size() > 0) {
					showVehicleList(tv_select_vehicle);
				} else {
					Toast.makeText(PowerActivity.this, "No vehicle found",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		speedrun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the string is stored; the two buttons swap their backgrounds and text
				// colours to show the choice.
				selectrun = "Speedrun";
				speedrun.setBackgroundResource(R.drawable.run_btn_deselect);
				speedrun.setTextColor(Color.WHITE);
				onefourthrun.setBackgroundResource(R.drawable.run_btn);
				onefourthrun.setTextColor(Color.BLACK);
			}
		});
		onefourthrun.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectrun = "one_fourthrun";
				speedrun.setBackgroundResource(R.drawable.run_btn);
				onefourthrun.setTextColor(Color.WHITE);
				onefourthrun
						.setBackgroundResource(R.drawable.run_btn_deselect);
				speedrun.setTextColor(Color.BLACK);

			}
		});

		delaystart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty selectrun means no run type was chosen, so neither start path proceeds.
				if (!selectrun.equalsIgnoreCase("")) {
					speedrun.setClickable(false);
					onefourthrun.setClickable(false);

					// First click arms the countdown; the second click, while delayrunning is set,
					// stops it.
					if (delayrunning == false) {
						redcolor = true;
						startRepeatingTask();
						// A fresh sample list for each run, created before sampling starts so
						// samples from an earlier run are not saved again.
						data = new ArrayList<TripInfo>();
						startSavingTask();
						delayrunning = true;
						delay_start.setText("STOP");
						delay_start.setTextColor(Color.RED);
						startlayout.setClickable(false);
						// Only quarter-mile runs poll for the 0.25 distance that ends the run by
						// itself.
						if (selectrun.equalsIgnoreCase("one_fourthrun")) {
							startCheckingTask();
						}
					} else {
						// Sampling stops before saving so the list is not changed while
						// ProgressCall serializes it.
						stopSavingTask();
						// Saves only if the countdown reached green; a run stopped during red or
						// yellow is discarded.
						if (recordstart) {
							new ProgressCall()
									.execute(new String[] { "creating...." });
							recordstart = false;
						}
						delayrunning = false;
						redcolor = false;
						greencolor = false;
						yellowcolor = false;
						redGlow();
						yellowGlow();
						greenGlow();
						stopRepeatingTask();
						delay_start.setText("3 SEC START");
						delay_start.setTextColor(Color.WHITE);
						stopCheckingTask();
						prevlat = 0.0;
						prevlong = 0.0;
						startlayout.setClickable(true);
						customHandler.removeCallbacks(updateTimerThread);
						speedrun.setClickable(true);
						onefourthrun.setClickable(true);
					}
				} else {
					Toast.makeText(PowerActivity.this,
							"Please Select either Speed Run or 1/4 Mile Run",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		startlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!selectrun.equalsIgnoreCase("")) {
					// Set on every click, before the Start/Stop test; the Stop branch clears it
					// again.
					recordstart = true;
					speedrun.setClickable(false);
					onefourthrun.setClickable(false);
					// The button's own label tells whether a run is active.
					if (start.getText().toString()
							.equalsIgnoreCase("Start")) {
						mPlay.release();
						mPlay = MediaPlayer.create(PowerActivity.this,
								R.raw.beep_07);
						mPlay.start();
						start.setText("STOP");
						start.setTextColor(Color.RED);
						c = Calendar.getInstance();
						time = String.valueOf(c.getTimeInMillis());
						data = new ArrayList<TripInfo>();
						startSavingTask();
						startTime = SystemClock.uptimeMillis();
						avgStartTime = 0;
						customHandler.postDelayed(updateTimerThread, 0);
						// The last recorded position, which may be null or 0.0, becomes the first
						// distance point.
						prevlat = lat;
						prevlong = longi;
						delaystart.setClickable(false);
						if (selectrun.equalsIgnoreCase("one_fourthrun")) {
							startCheckingTask();
						}
					} else {

						// Unlike the countdown stop, this path always saves, even when no fix
						// arrived during the run.
						recordstart = false;
						start.setText("START");
						start.setTextColor(Color.WHITE);
						stopSavingTask();
						new ProgressCall().execute(new String[] { "creating...." });
						delaystart.setClickable(true);
						customHandler.removeCallbacks(updateTimerThread);
						speedrun.setClickable(true);
						onefourthrun.setClickable(true);
						stopCheckingTask();
					}
				} else {
					Toast.makeText(PowerActivity.this,
							"Please Select either Speed Run or 1/4 Mile Run",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		// Leaves for HomeActivity without saving whatever run is active.
		menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(PowerActivity.this, HomeActivity.class);
				startActivity(in);
				overridePendingTransition(0, 0);
				finish();

			}
		});

	}

	/**
	 * Failures when removing the GPS listener are logged and ignored. The four runnables are
	 * cancelled so none keeps posting while paused; a run in progress is neither saved nor reset.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "Pause");
		if (mAdView != null) {
			mAdView.pause();
		}
		if (null != mLocationManager) {
			try {
				mLocationManager.removeUpdates(mLocationListeners);
			} catch (Exception ex) {
				Log.i(TAG, "fail to remove location listners, ignore", ex);
			}
		}
		stopCheckingTask();
		stopRepeatingTask();
		stopSavingTask();
		customHandler.removeCallbacks(updateTimerThread);
	}

	/**
	 * Releases the wake lock taken in onCreate and the current MediaPlayer, after cancelling the
	 * repeating tasks.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		stopCheckingTask();
		stopRepeatingTask();
		stopSavingTask();
		finish();
		mWakeLock.release();
		mPlay.release();
		if (mAdView != null) {
			mAdView.destroy();
		}
	}

	/**
	 * Saves a finished run. It shows a progress dialog, writes the samples to a JSON file off the
	 * main thread, then on the main thread inserts the trip row and opens the result dialog.
	 */
	public class ProgressCall extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd.setMessage("Saving...");
			pd.show();
			// Reset here so onPostExecute can tell from an empty list that the file was not
			// written.
			Data_list = new ArrayList<TripInfo>();
		}

		@Override
		protected Void doInBackground(String... params) {

			String str = MakeJson();
			// Files go under Speedometrics/Data on external storage; mkdirs creates any missing
			// parent folders.
			String path = Environment.getExternalStorageDirectory().toString()
					+ "/Speedometrics/Data";
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// The current time in ms names the file, so each save gets its own file even though
			// the writer opens in append mode.
			final String filename = Calendar.getInstance().getTimeInMillis()
					+ "_data.json";

			File file = new File(dir, filename);
			FileWriter writer;
			try {
				writer = new FileWriter(file, true);
				writer.write(str);
				writer.flush();
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null; // a run whose file was not written is not stored
			}
			TripInfo ti = new TripInfo();
			ti.setDate(tv_date.getText().toString());
			// Max speed is parsed back from the on-screen maximum, so it carries the rounding used
			// for display.
			ti.setMaxSpeed(Double.parseDouble(tvmaxspeed.getText().toString()));
			ti.setDistance(distance);
			ti.setTime(time);
			ti.setFilePath(file.getAbsolutePath());

			Data_list.add(ti);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			if (Data_list.isEmpty()) {
				pd.dismiss();
				Toast.makeText(PowerActivity.this, "Failed to save", Toast.LENGTH_SHORT).show();
				return;
			}
			// doInBackground adds one entry once the file is written, so index 0 is present here.
			// The stored max speed and distance carry the lower-case unit name.
			powerid = db.insertEntry(car_id, Data_list.get(0).getDate(),
					Data_list.get(0).getMaxSpeed() + " "
							+ Data.speedUnit().toLowerCase(), tv_disval
							.getText().toString()
							+ " "
							+ Data.distanceUnit().toLowerCase(), Data_list
							.get(0).getTime(), Data_list.get(0).getFilePath(),
					tv_timer.getText().toString(), "powermode", "0");
			pd.dismiss();
			// The graph and split lists are refilled from the saved file, not from the in-memory
			// samples.
			speedl = new ArrayList<Double>();
			speedtime = new ArrayList<String>();
			distancel = new ArrayList<Double>();
			if (Data_list.size() > 0) {
				String time = Data_list.get(0).getTime();
				String date = Data_list.get(0).getDate();
				double dis = Data_list.get(0).getDistance();
				double maxspeed = Data_list.get(0).getMaxSpeed();
				String json = jp.loadJSONFromFile(Data_list.get(0)
						.getFilePath());
				speedl.addAll(jp.getSpeed(json));
				speedtime.addAll(jp.getTime(json));
				distancel.addAll(jp.getDistance(json));
				showResultdialog(time, date, dis, maxspeed, speedl, speedtime,
						distancel);
			}
		}

	}

	/**
	 * Serializes data in sample order as a root object whose "data" array holds one object per
	 * sample with time, distance and speed keys. An empty sample list gives an empty array; an
	 * exception leaves the result as the empty string.
	 */
	private String MakeJson() {

		String returnJson = "";
		try {
			JSONObject root = new JSONObject();

			JSONArray list = new JSONArray();
			for (int i = 0; i < data.size(); i++) {

				JSONObject listVal = new JSONObject();
				listVal.put("time", data.get(i).gettimer());
				listVal.put("distance", data.get(i).getDistance());
				listVal.put("speed", data.get(i).getSpeed());

				list.put(i, listVal);

			}

			root.put("data", list);

			returnJson = root.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnJson;
	}

	/**
	 * Fills the result dialog from one saved run. time is the start wall-clock in ms as a string,
	 * and dt, dtc and d are the per-sample speeds, timer strings and distances read from the JSON
	 * file. It converts timer strings to seconds, takes split times from the first samples that
	 * fall in fixed bands, draws a speed-over-time graph, stores the shown values under powerid
	 * and wires the Back, Share and Measure buttons.
	 */
	public void showResultdialog(String time, String date, double dist,
			double maxspeed, ArrayList<Double> dt, ArrayList<String> dtc,
			ArrayList<Double> d) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(Color.TRANSPARENT));
		// The activity's own window background is made transparent as well as the dialog's.
		View vi = getWindow().getDecorView();
		vi.setBackgroundResource(android.R.color.transparent);

		dialog.setContentView(R.layout.dialog_result);
		final View root = dialog.findViewById(R.id.result);
		final View scroll = dialog.findViewById(R.id.scroll);
		// elapsed time
		TextView tv_elapsed = (TextView) dialog.findViewById(R.id.result_time_text);
		TextView tv_elapsed_val = (TextView) dialog.findViewById(R.id.result_time_val);
		// measured date
		TextView tv_measure = (TextView) dialog.findViewById(R.id.result_date_text);
		TextView tv_sixty = (TextView) dialog.findViewById(R.id.result_sixy_text);
		TextView tv_sixtyval = (TextView) dialog.findViewById(R.id.result_sixy_val);
		TextView tv_hundred = (TextView) dialog.findViewById(R.id.result_hundred_text);
		TextView tv_hundred_val = (TextView) dialog
				.findViewById(R.id.result_hundred_val);
		TextView tv_maxrange = (TextView) dialog.findViewById(R.id.result_maxspd_text);
		TextView tv_maxrange_val = (TextView) dialog
				.findViewById(R.id.result_maxspd_val);
		TextView tv_route = (TextView) dialog.findViewById(R.id.result_route);
		TextView tv_100m = (TextView) dialog.findViewById(R.id.result_dishundred_text);
		TextView tv_100m_val = (TextView) dialog
				.findViewById(R.id.result_dishundred_val);
		TextView tv_200m = (TextView) dialog.findViewById(R.id.result_distwo_text);
		TextView tv_200m_val = (TextView) dialog.findViewById(R.id.result_distwo_val);
		TextView tv_500m = (TextView) dialog.findViewById(R.id.result_disfive_text);
		TextView tv_500m_val = (TextView) dialog.findViewById(R.id.result_disfive_val);
		TextView tv_1000m = (TextView) dialog.findViewById(R.id.result_disthou_text);
		TextView tv_1000m_val = (TextView) dialog
				.findViewById(R.id.result_disthou_val);
		TextView tv_2000m = (TextView) dialog.findViewById(R.id.result_distwothou_text);
		TextView tv_2000m_val = (TextView) dialog
				.findViewById(R.id.result_distwothou_val);
		TextView tv_date = (TextView) dialog.findViewById(R.id.result_date);
		TextView tv_time = (TextView) dialog.findViewById(R.id.result_time);
		TextView tv_max = (TextView) dialog.findViewById(R.id.result_max_text);
		TextView tv_max_val = (TextView) dialog.findViewById(R.id.result_max_val);
		TextView tv_dis = (TextView) dialog.findViewById(R.id.result_distance_text);
		TextView tv_dis_val = (TextView) dialog
				.findViewById(R.id.result_distance_val);
		TextView tv_average = (TextView) dialog.findViewById(R.id.result_average);
		Button btn_measure = (Button) dialog.findViewById(R.id.button_measure);// measure button
		Button btn_share = (Button) dialog.findViewById(R.id.button_share);// share button
		Button btn_back = (Button) dialog.findViewById(R.id.resultpopup_back);

		Typeface face1 = Typeface.createFromAsset(getAssets(), Font.fontpath[1]);
		Typeface face2 = Typeface.createFromAsset(getAssets(), Font.fontpath[2]);
		tv_time.setTypeface(face1);
		tv_elapsed_val.setTypeface(face1);
		tv_elapsed.setTypeface(face1);
		tv_measure.setTypeface(face1);
		tv_date.setTypeface(face1);
		tv_max.setTypeface(face1);
		tv_max_val.setTypeface(face1);
		tv_dis.setTypeface(face1);
		tv_dis_val.setTypeface(face1);
		tv_average.setTypeface(face2);
		tv_route.setTypeface(face2);
		btn_measure.setTypeface(face2);
		btn_share.setTypeface(face2);
		tv_sixtyval.setTypeface(face1);
		tv_sixty.setTypeface(face1);
		tv_hundred.setTypeface(face1);
		tv_hundred_val.setTypeface(face1);
		tv_maxrange.setTypeface(face1);
		tv_maxrange_val.setTypeface(face1);
		tv_100m.setTypeface(face1);
		tv_100m_val.setTypeface(face1);
		tv_200m.setTypeface(face1);
		tv_200m_val.setTypeface(face1);
		tv_500m.setTypeface(face1);
		tv_500m_val.setTypeface(face1);
		tv_1000m.setTypeface(face1);
		tv_1000m_val.setTypeface(face1);
		tv_2000m.setTypeface(face1);
		tv_2000m_val.setTypeface(face1);

		// An unparsable start time leaves tim at 0, which is then formatted as the start time.
		Long tim = 0L;
		try {
			tim = Long.parseLong(time);
		} catch (NumberFormatException e1) {
			e1.printStackTrace();
		}

		ArrayList<Double> sec = null;
		ArrayList<GraphView.GraphViewData> gp = null;
		if (dtc.size() > 0) {
			sec = new ArrayList<Double>();
			for (int i = 0; i < dtc.size(); i++) {
				String val = dtc.get(i);
				String[] v = val.split(":");
				// Each timer string is "mm:ss:cc" as written by updateTimerThread. Minutes, seconds
				// and hundredths become milliseconds, and the sum is scaled to seconds and kept to
				// one decimal. For example, "00:12:50" gives 12500, then 12.5. A string without
				// three colon-separated numeric fields throws here.
				Double t = ((Double.parseDouble(v[0]) * 60) + Double
						.parseDouble(v[1])) * 1000 + Double.parseDouble(v[2]) * 10;
				t = t * 0.001;
				DecimalFormat decimalFormat = new DecimalFormat("#.#");
				sec.add(Double.parseDouble(decimalFormat.format(t)));
			}
		}
		// Max speed is rounded to one decimal with "#.#", e.g. 87.46 becomes 87.5, and compared
		// below with sample speeds rounded to whole numbers.
		DecimalFormat decimalFormat = new DecimalFormat("#.#");
		double maxspd = Double.parseDouble(decimalFormat.format(maxspeed));
		if (dt.size() > 0) {
			Double frsttime = 0.0;
			gp = new ArrayList<GraphView.GraphViewData>();
			for (int y = 0; y < dt.size(); y++) {
				// sec is read with the speed list's index, which relies on both lists having one
				// entry per JSON sample; x is seconds, y is speed.
				GraphView.GraphViewData gpv = new GraphView.GraphViewData(sec.get(y), dt.get(y));
				gp.add(gpv);
				double tempspeed = Data.roundDecimal(dt.get(y), 0);
				// Below 60 only the 0-to-max row is timed, at the first sample whose whole-number
				// speed equals maxspd: with maxspd 45.0, a sample of 44.6 rounds to 45 and
				// supplies the time. The 0-60 and 0-100 rows show "-".
				if (maxspd < 60) {
					if (tempspeed == maxspd) {
						frsttime = sec.get(y);
						// These counters are fields that grow during a run, so each row is written at
						// most once a run; Back zeroes them. Later samples in the same band are
						// ignored.
						if (sixtyMaxCount < 1) {
							tv_sixty.setText("0-"
									+ Util.removeDot(String.valueOf(maxspd)) + " "
									+ Data.speedUnit().toLowerCase() + " (Max)");
							tv_sixtyval.setText(Util.removeDot(String
									.valueOf(frsttime)) + " s");
							tv_hundred.setText("0-60 "
									+ Data.speedUnit().toLowerCase());
							tv_hundred_val.setText("-");
							tv_maxrange.setText("0-100 "
									+ Data.speedUnit().toLowerCase());
							tv_maxrange_val.setText("-");
							sixtyMaxCount++;
						}
					}

				} else if (maxspd >= 60 && maxspd <= 100) {
					if (tempspeed >= 50 && tempspeed <= 60) {
						frsttime = sec.get(y);
						if (sixtyCount < 1) {
							tv_sixtyval.setText(Util.removeDot(String
									.valueOf(frsttime)) + " s");
							sixtyCount++;

						}
					} else if (tempspeed >= maxspd) {
						if (hundredMaxCount < 1) {
							tv_hundred.setText("0-"
									+ Util.removeDot(String.valueOf(maxspd)) + " "
									+ Data.speedUnit().toLowerCase() + " (Max)");
							tv_hundred_val.setText(Util.removeDot(String.valueOf(sec
									.get(y)))
									+ " s");
							tv_maxrange.setText("0-100 "
									+ Data.speedUnit().toLowerCase());
							tv_maxrange_val.setText("-");
							hundredMaxCount++;
						}
					}
				} else {
					// sixty
					if (tempspeed >= 50 && tempspeed <= 60) {
						if (sixtyRangeCount < 1) {
							frsttime = sec.get(y);
							tv_sixtyval.setText(Util.removeDot(String
									.valueOf(frsttime)) + " s");
							sixtyRangeCount++;
						}
					} else if (tempspeed >= 90 && tempspeed <= 100) {
						if (hundredCount < 1) {
							tv_hundred_val.setText(Util.removeDot(String.valueOf(sec
									.get(y)))
									+ " s");
							hundredCount++;
						}
					} else if (tempspeed == maxspd) {
						if (maxRangeCount < 1) {
							tv_maxrange.setText("0-"
									+ Util.removeDot(String.valueOf(maxspd)) + " "
									+ Data.speedUnit().toLowerCase() + " (Max)");
							tv_maxrange_val.setText(String.valueOf(sec.get(y))
									+ " s");
							maxRangeCount++;
						}
					}
				}

			}
		}

		// Set before the loop so the row reads Quarter mile even if no sample lands in the
		// quarter-mile window.
		if (selectrun.equalsIgnoreCase("one_fourthrun")) {
			tv_500m.setText("Quarter mile");
		}

		if (d.size() > 0) {
			for (int y = 0; y < d.size(); y++) {
				// Each stored distance is multiplied by 1609 and divided by 1000: 0.1 becomes
				// 0.1609, in the 100 m band, and 0.245 becomes about 0.394, inside the
				// quarter-mile window.
				float de = (float) (d.get(y) * 1609);
				de = de / 1000;
				double dis = de;
				// Bands are tested in order with else-if, so 0.18 counts for 100 m, not 200 m;
				// each row takes the time of the first sample in its band.
				if (dis <= .18 && dis >= .09) {

					if (hundred100mCount < 1) {
						tv_100m_val.setText(Util.removeDot(String.valueOf(sec.get(y)))
								+ " s");
						hundred100mCount++;
					}
				} else if (dis <= .28 && dis >= .18) {
					if (twoHundredCount < 1) {
						tv_200m_val.setText(Util.removeDot(String.valueOf(sec.get(y)))
								+ " s");
						twoHundredCount++;
					}

				} else if (dis <= .58 && dis >= .49) {
					if (fiveHundredCount < 1) {
						tv_500m_val.setText(Util.removeDot(String.valueOf(sec.get(y)))
								+ " s");
						fiveHundredCount++;
					}

				} else if (dis <= 1.08 && dis >= .90) {
					if (thousandCount < 1) {
						tv_1000m_val.setText(Util.removeDot(String
								.valueOf(sec.get(y))) + " s");
						thousandCount++;
					}

				} else if (dis <= 2.08 && dis >= 1.9) {
					if (twoThousandCount < 1) {
						tv_2000m_val.setText(Util.removeDot(String
								.valueOf(sec.get(y))) + " s");
						twoThousandCount++;
					}
				}

				// For quarter-mile runs the 500 m value field doubles as the quarter-mile result;
				// a later sample in the 0.49-0.58 band writes over it.
				if (selectrun.equalsIgnoreCase("one_fourthrun")) {
					if (dis <= .402 && dis >= .39) {
						if (quarterMileCount < 1) {
							tv_500m.setText("Quarter mile");
							tv_500m_val.setText(Util.removeDot(String.valueOf(sec
									.get(y)))
									+ " s");
							quarterMileCount++;
						}
					}
				}
			}
		}

		GraphView.GraphViewData[] g = new GraphView.GraphViewData[gp.size()];
		GraphView.GraphViewData[] g1 = gp.toArray(g);
		GraphViewSeries.GraphViewSeriesStyle seriesStyle = new GraphViewSeries.GraphViewSeriesStyle();
		seriesStyle.color = Color.RED;

		GraphViewSeries exampleSeries = new GraphViewSeries("Speed/Time",
				seriesStyle, g1);

		GraphView graphView = new LineGraphView(this, "");
		graphView.addSeries(exampleSeries);
		// Placeholder labels, so the graph shows no numeric axis values.
		graphView.setVerticalLabels(new String[] { "-", "-", "-", "-", "-",
				"-", "-", "-", "-" });
		graphView.setHorizontalLabels(new String[] { " " });
		LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.result_graph);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 0, 10, 0);
		layout.addView(graphView, lp);
		// The start wall-clock time, formatted by Util.getTime.
		tv_time.setText("" + Util.getTime(tim));
		tv_date.setText("" + date);
		tv_dis_val.setText(Data.roundDecimal(Data.convertdistance(dist), 1)
				+ " " + Data.distanceUnit().toLowerCase());
		tv_max_val.setText(Util.removeDot(String.valueOf(maxspeed)) + " "
				+ Data.speedUnit().toLowerCase());
		// Text sent along with the image by the Share button.
		msg = "Maximum Speed was " + tv_max_val.getText().toString()
				+ " with SpeedoMetrics";
		tv_elapsed_val.setText("" + tv_timer.getText().toString());

		// Stores the dialog's displayed strings rather than raw numbers, under powerid from
		// insertEntry, together with selectrun and the JSON path.
		db.insertPowerModeEntry(String.valueOf(powerid), tv_date.getText()
				.toString(), tv_time.getText().toString(), tv_max_val.getText()
				.toString(), tv_dis_val.getText().toString(), tv_elapsed_val
				.getText().toString(), tv_sixtyval.getText().toString(),
				tv_hundred_val.getText().toString(), tv_maxrange_val.getText()
						.toString(), tv_100m_val.getText().toString(),
				tv_200m_val.getText().toString(), tv_500m_val.getText()
						.toString(), tv_500m_val.getText().toString(),
				tv_1000m_val.getText().toString(), tv_2000m_val.getText()
						.toString(), selectrun, Data_list.get(0).getFilePath(),
				tv_sixty.getText().toString(), tv_hundred.getText().toString(),
				tv_maxrange.getText().toString());

		// Clears the live readings and the result-row counters so the next run starts from zero.
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
				pv.setTargetValue(0);
				speedval.setText("0");
				tv_disval.setText("0.0");
				tv_avgspeedval.setText("0.0");
				tv_timer.setText("00:00:00");
				distance = 0;
				speed = 0;
				avgspeed = 0;
				lat = 0.0;
				longi = 0.0;
				prevlat = 0.0;
				prevlong = 0.0;
				tvmaxspeed.setText("0");
				PowerActivity.this.maxspeed = 0f;
				sixtyCount = hundredCount = quarterMileCount = maxRangeCount = hundred100mCount = twoHundredCount
						= fiveHundredCount = thousandCount = twoThousandCount = sixtyMaxCount = hundredMaxCount
						= sixtyRangeCount = 0;
			}
		});
		// Renders the dialog to an image file and offers it, with msg as text, through a share
		// chooser.
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String fil = loadBitmapFromView(root,scroll, PowerActivity.this);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, msg);

				sendIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(fil)));
				sendIntent.setType("image/*");
				Intent openInChooser = Intent
						.createChooser(sendIntent, "Share");
				startActivity(openInChooser);
				overridePendingTransition(0, 0);
				btn_back.performClick(); // closes the dialog and clears the readings as Back does
			}
		});
		// Starts a fresh PowerActivity and finishes this one, so every instance field starts again
		// from its initial value.
		btn_measure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent u = new Intent(PowerActivity.this, PowerActivity.class);
				startActivity(u);
				overridePendingTransition(0, 0);
				finish();

			}
		});
		// Not cancelable, so the dialog can only be closed through its buttons.
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Receives GPS fixes for the activity; mLastLocation is one reused Location that each fix is
	 * copied into.
	 */
	private class LocationListener implements android.location.LocationListener {
		Location mLastLocation;

		public LocationListener(String provider) {
			Log.e(TAG, "LocationListener " + provider);
			mLastLocation = new Location(provider);
		}

		@Override
		public void onLocationChanged(Location location) {
			// Read on every fix, including fixes that arrive outside a run.
			String adjustment = pref.getString("settings_adjustment",
					"0");
			// Fixes outside a run are dropped, so lat and longi keep the last fix of the previous
			// run, or null before the first.
			if (recordstart) {
				Log.e(TAG, "onLocationChanged: " + location);
				mLastLocation.set(location);
				lat = mLastLocation.getLatitude();
				longi = mLastLocation.getLongitude();
				// The first fix of a run whose start point was null or 0.0 only becomes the
				// previous point; from the second fix on, each fix-to-fix Data.distFrom result is
				// added.
				if (prevlat != null && prevlong != null
						&& !prevlat.equals(0.0)
						&& !prevlong.equals(0.0)) {

					distance = distance
							+ Data.distFrom(prevlat, prevlong, lat, longi);

					// Shown converted and rounded to one decimal; AVGSpeed later parses this very
					// text.
					tv_disval.setText(""
							+ Data.roundDecimal(
									Data.convertdistance(distance), 1));

					Log.d(" ",
							"dis "
									+ Data.convertdistance(distance));
				}
				prevlat = lat;
				prevlong = longi;
				if ((location.getSpeed() >= 0) && location.hasSpeed()) {

					if (null != mLastLocation) {
						// avgStartTime is static, so its value is shared by every instance of
						// this activity in the process. The first fix with a speed sets the start
						// time for the average speed.
						if (avgStartTime == 0) {
							avgStartTime = System.currentTimeMillis();
						}
						String[] t;
						// The preference holds a whole number; a leading "+" is stripped by
						// splitting, so "+5" gives 5, while "-3" parses directly as -3. A value
						// that is not a whole number throws NumberFormatException.
						if (adjustment.contains("+")) {
							t = adjustment.split(Pattern.quote("+"));
							speed_adjust = Integer.parseInt(t[1]);
						} else {
							speed_adjust = Integer.parseInt(adjustment);
						}
						// m/s to km/h plus the adjustment, then to the selected unit
						speed = (float) Data.convertSpeed((location.getSpeed() * 3600 / 1000 + speed_adjust));
						// With 25 m/s and an adjustment of 5, speed above is convertSpeed of 95
						// km/h.
						prevspeed = speed;
						// The maximum is kept in the converted unit and shown as a whole number.
						if (speed > maxspeed) {
							maxspeed = speed;
						}
						tvmaxspeed
								.setText(""
										+ Util.removeDot(String.valueOf(Data
												.roundDecimal(maxspeed, 0))));
						pv.setTargetValue(Math.round(speed));
						speedval.setText("" + Math.round(speed));
						// Average from the first fix with a speed to now, over the displayed
						// rounded distance.
						tv_avgspeedval.setText(""
								+ AVGSpeed(avgStartTime,
										System.currentTimeMillis(),
										Float.parseFloat(tv_disval.getText()
												.toString())));
					}
				}

			}
		}

		@Override
		public void onProviderDisabled(String provider) {

			// Shown when the GPS provider is turned off.
			Toast.makeText(PowerActivity.this, "GPS not Found",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * Builds the share image for the result dialog, where v is the dialog root and v1 the scroll
	 * view. It takes v's drawing cache, draws the scroll view's first child in full into a second
	 * bitmap so content scrolled out of sight is included, stacks the two, adds a faint watermark,
	 * places that inside the photo layout, renders the layout off screen and saves it as a JPEG.
	 */
	public static String loadBitmapFromView(View v,View v1,Context c) {
		
		v.setDrawingCacheEnabled(true);
		v1.setDrawingCacheEnabled(true);
		ScrollView z=(ScrollView)v1.findViewById(R.id.scroll); 
		v1.buildDrawingCache(true);
		v.buildDrawingCache(true);
		// Sized to the child's full measured size, not the visible scroll area.
		final Bitmap b2= Bitmap.createBitmap(z.getChildAt(0).getWidth(), z.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
		Canvas ca = new Canvas(b2);              
		z.getChildAt(0).draw(ca);
		Bitmap b = Bitmap.createBitmap(v.getDrawingCache());
		v1.setDrawingCacheEnabled(false);
		v.setDrawingCacheEnabled(false);
		v1.destroyDrawingCache();
		v.destroyDrawingCache();
		int w = b.getWidth();          
		// Height is the two captures stacked; width comes from the root capture only.
		int h = b.getHeight()+b2.getHeight();
		Bitmap.Config config = b.getConfig();
		// getConfig can return null, so ARGB_8888 is the fallback.
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
	    Bitmap newBitmap = Bitmap.createBitmap(w, h, config);
		Canvas newCanvas = new Canvas(newBitmap);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// An alpha of 20 out of 255 makes the watermark faint; paint2 carries no alpha.
		paint.setAlpha(20);
		paint.setTextSize(70);
		paint.setAntiAlias(true);
		paint.setTypeface(typeFace4);
		Paint paint2 = new Paint();
		paint2.setColor(Color.WHITE);
		paint2.setTextSize(70);
		paint2.setAntiAlias(true);
		paint2.setTypeface(typeFace4);
		newCanvas.drawBitmap(b, 0, 0, null);
		newCanvas.drawBitmap(b2, 0, b.getHeight(), null); 
		String text = "SPEEDOMETRICS";
		// The watermark starts a quarter of the way across, slightly below middle: for w 1080 and
		// h 3000 it is drawn at x 270, y 1520.
		newCanvas.drawText(text, w/4, (h/2)+20, paint);
		LinearLayout root=new LinearLayout(c);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams LLParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(LLParams);
		ImageView img2=new ImageView(c);
		LinearLayout.LayoutParams lp2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.setMargins(0, 15, 0, 15);
		lp2.gravity=Gravity.CENTER_HORIZONTAL;
		img2.setImageBitmap(newBitmap);
		root.addView(img2,lp2);
		LinearLayout l=(LinearLayout) ((Activity) c).getLayoutInflater().inflate(R.layout.photo, null);
		ViewGroup l2=(ViewGroup)l.findViewById(R.id.lin_mid);
		l2.addView(root);
		// An UNSPECIFIED measure lets the layout take its natural size, and the layout call gives
		// it bounds so its drawing cache has a size.
		l.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
	               View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		l.layout(0, 0, l.getMeasuredWidth(), l.getMeasuredHeight());
		TextView speedo=(TextView)l.findViewById(R.id.textView_speedo);
		speedo.setTypeface(typeFace4);
		l.setDrawingCacheEnabled(true);
		l.buildDrawingCache(true);
		Bitmap bit=Bitmap.createBitmap(l.getDrawingCache());
		l.setDrawingCacheEnabled(false);
		// One fixed file name, so each share overwrites the previous image.
		String extr = Environment.getExternalStorageDirectory().toString() + File.separator+"Speedometrics"+File.separator+"temp";
		String fileName = "share.jpg";
		File myPath;
		
		if (!new File(extr).exists()) {
			new File(extr).mkdir();
		}
		myPath = new File(extr, fileName);
		try (FileOutputStream fos = new FileOutputStream(myPath)) { // closed on failure too
			bit.compress(Bitmap.CompressFormat.JPEG, 100,
					fos);
			fos.flush();
			fos.close();
			// A copy is also inserted into the media store; any failure here is only logged, and
			// the path is returned even when writing failed.
			MediaStore.Images.Media.insertImage(
					c.getContentResolver(), bit,
					"Screen", "screen");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The three intermediate bitmaps are recycled; bit, the one written out, is not.
		if (null != b) {
			b.recycle();
		}
		if (null != b2) {
			b2.recycle();
		}
		if (null != newBitmap) {
			newBitmap.recycle();
		}
		return myPath.getAbsolutePath();
	}
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		 // Finishes the screen, ending any active run without saving it.
		 finish();
	}

	/**
	 * Average speed from elapsed ms and a distance. For 90000 ms the elapsed time is 0.025 h; if
	 * convertdistanceAvg returns 1.0, the average is 40.0, which then goes through convertSpeed
	 * and is rounded to one decimal. Equal start and current times return 0 without dividing.
	 */
	double AVGSpeed(long start, long current, float distance) {
		double d = 0;
		double timetotal = current - start;
		if (timetotal != 0) {
			// milliseconds to hours
			timetotal = (timetotal / (1000.0 * 60.0 * 60.0));
			double avgspeed = (Data.convertdistanceAvg(distance) / timetotal);
			DecimalFormat df = new DecimalFormat("#.#");
			d = Double.parseDouble(df.format(Data.convertSpeed(avgspeed)));
		}
		return d;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) {
			mAdView.resume();
		}
		// An interval and distance of 0 ask for every GPS fix, again on each resume since onPause
		// removes them. If the permission is missing, the SecurityException is swallowed and no
		// fix ever arrives, so the readings stay at zero.
		try {
			mLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, LOCATION_INTERVAL,
					LOCATION_DISTANCE, mLocationListeners);
		} catch (SecurityException | IllegalArgumentException e) {
		}
	}

}
