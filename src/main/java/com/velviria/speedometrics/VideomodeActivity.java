/*
 * Records camera video with live overlays and a telemetry log. onResume opens the camera and
 * registers GPS and rotation-vector listeners. Their callbacks keep lat, longi, speed, distance,
 * pitch and roll current and refresh the speed text, attitude indicator and map marker. onPause
 * stops any recording and releases all of these. The record button alternates between
 * startRecording and stopRecording. startRecording hands the unlocked camera to a MediaRecorder
 * and starts the sampling runnable. stopRecording stops the recorder, writes the samples to a JSON
 * file and stores a DBHelper video entry with the file, the video path and the overlay choices.
 */
package com.velviria.speedometrics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velviria.atitude.indicator.AttitudeIndicator;
import com.velviria.speedometrics.database.DBHelper;
import com.velviria.utils.Data;
import com.velviria.utils.Date;
import com.velviria.utils.Font;
import com.velviria.utils.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * Records a video from the camera with speed, distance, date, elapsed time, attitude and map
 * overlays, and logs one telemetry sample every 100 ms for VideoPlayActivity to replay.
 */
public class VideomodeActivity extends FragmentActivity implements SurfaceHolder.Callback,
		LocationListener, SensorEventListener, View.OnClickListener {

	private SurfaceView preview;
	private Camera camera;
	private MediaRecorder recorder;
	/**
	 * True only between a successful recorder.start and stopRecording; onClick and onPause both
	 * decide from it.
	 */
	private boolean recording = false;
	private Button record;
	private TextView tv_date, tv_time, tv_speed, tv_unit, tv_dist, tv_dist_val;
	private AttitudeIndicator indicator;
	private GoogleMap googleMap;
	private Marker now;
	private LocationManager mLocationManager;
	private SensorManager mSensorManager;
	private SharedPreferences pref;
	private Data Data;
	private DBHelper db;
	private String speedunit, distanceunit, videopath;
	/**
	 * A zero lat and longi means no fix yet, which onLocationChanged uses to skip distance on the
	 * first fix; speed is the raw value from Location.getSpeed.
	 */
	private double lat = 0.0, longi = 0.0, speed = 0.0;
	/**
	 * distance adds up Data.distFrom steps and is reset each time a recording starts; pitch and
	 * roll are degrees from the rotation sensor.
	 */
	private float distance = 0, pitch = 0, roll = 0;
	/**
	 * Taken from elapsedRealtime, so changes to the wall clock do not affect the elapsed time
	 * shown or sampled.
	 */
	private long starttime;
	/**
	 * A new array is made at each recording start and gets one object per sampling tick.
	 */
	private JSONArray samples;
	/**
	 * Created with the activity; sampling runs on it, on the same thread as the view updates it
	 * makes.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_videomode);
		Data = new Data(this);
		db = new DBHelper(this);
		pref = getSharedPreferences("speedometricspref", MODE_PRIVATE);
		// The speed unit defaults to "KPH". It is used for the live conversion and is also stored
		// with the video entry.
		speedunit = pref.getString(Data.speed_pref, "KPH");
		distanceunit = pref.getString(Data.distance_pref, getString(R.string.km_speed));

		preview = (SurfaceView) findViewById(R.id.videomode_preview);
		preview.getHolder().addCallback(this);
		record = (Button) findViewById(R.id.videomode_record);
		record.setOnClickListener(this);
		findViewById(R.id.videomode_settings).setOnClickListener(this);
		tv_date = (TextView) findViewById(R.id.videomode_date);
		tv_time = (TextView) findViewById(R.id.videomode_timeElapsed);
		tv_speed = (TextView) findViewById(R.id.videomode_speed);
		tv_unit = (TextView) findViewById(R.id.videomode_unit);
		tv_dist = (TextView) findViewById(R.id.videomode_dist);
		tv_dist_val = (TextView) findViewById(R.id.videomode_dist_val);
		indicator = (AttitudeIndicator) findViewById(R.id.videomode_indicator);
		Typeface tf1 = Typeface.createFromAsset(getAssets(), Font.fontpath[1]);
		Typeface tf2 = Typeface.createFromAsset(getAssets(), Font.fontpath[2]);
		tv_date.setTypeface(tf1);
		tv_time.setTypeface(tf1);
		tv_unit.setTypeface(tf1);
		tv_speed.setTypeface(tf2);
		tv_dist.setTypeface(tf2);
		tv_dist_val.setTypeface(tf2);
		tv_date.setText(Date.getTodayDate());
		tv_unit.setText(speedunit);
		tv_dist.setText(distanceunit);

		// the overlays that the video settings switched on
		tv_date.setVisibility(visibility(Data.date_pref));
		tv_time.setVisibility(visibility(Data.timeelasped_pref));
		indicator.setVisibility(visibility(Data.atitude_pref));
		View map = findViewById(R.id.videomode_map);
		map.setVisibility(visibility(Data.map_pref));
		googleMap = ((SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.videomode_map)).getMap();

		mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
	}

	/**
	 * Returns the raw preference, default "visible", so an overlay is shown unless the settings
	 * stored something else; stopRecording saves these raw values.
	 */
	private String visible(String key) {
		return pref.getString(key, "visible");
	}

	private int visibility(String key) {
		return visible(key).equalsIgnoreCase("visible") ? View.VISIBLE : View.GONE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The camera is opened here and released in onPause, so it is held only while the screen
		// is in front.
		camera = Camera.open();
		try {
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, this);
		} catch (SecurityException ex) {
		} catch (IllegalArgumentException ex) {
		}
		// Devices without a rotation-vector sensor get no attitude updates, and the indicator
		// stays level.
		Sensor rotation = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		if (rotation != null)
			mSensorManager.registerListener(this, rotation, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The recording must stop before the camera is released, because releaseRecorder locks the
		// camera again.
		if (recording)
			stopRecording();
		mLocationManager.removeUpdates(this);
		mSensorManager.unregisterListener(this);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a missing camera, since the surface can be created with nothing to
		// preview.
		if (camera == null)
			return;
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onClick(View v) {
		// Only the record and settings buttons are registered, so every other click is the record
		// toggle.
		if (v.getId() == R.id.videomode_settings) {
			startActivity(new Intent(VideomodeActivity.this, SettingsActivity.class));
			overridePendingTransition(0, 0);
			finish();
		} else if (recording) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	private void startRecording() {
		// Saves under Data.dir/videos on external storage; the result of mkdirs is not checked.
		File dir = new File(Environment.getExternalStorageDirectory(), Data.dir + "/videos");
		dir.mkdirs();
		// Naming the file after the current milliseconds gives each recording its own file.
		videopath = new File(dir, Calendar.getInstance().getTimeInMillis() + ".mp4").getAbsolutePath();
		// Rotation stays locked while recording and is released in stopRecording by resetting the
		// requested orientation.
		new Util(this).mLockScreenRotation();
		// The camera must be unlocked before setCamera so the recorder can use it; releaseRecorder
		// locks it again.
		camera.unlock();
		recorder = new MediaRecorder();
		recorder.setCamera(camera);
		// MediaRecorder needs this order: sources, then output format, then size and encoders,
		// then output file and prepare.
		recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		// the resolution that the video settings chose
		if (pref.getString(Data.resolution_pref, getString(R.string.fps_optntwo))
				.equalsIgnoreCase(getString(R.string.fps_optnone)))
			recorder.setVideoSize(640, 480);
		else
			recorder.setVideoSize(1280, 720);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(videopath);
		recorder.setPreviewDisplay(preview.getHolder().getSurface());
		try {
			recorder.prepare();
		} catch (IOException e) {
			Toast.makeText(this, "Can't record video", Toast.LENGTH_SHORT).show();
			releaseRecorder();
			return;
		}
		recorder.start();
		recording = true;
		record.setText("Stop");
		// Distance and samples are reset only once recording has really started.
		distance = 0;
		samples = new JSONArray();
		starttime = SystemClock.elapsedRealtime();
		// The first tick runs at once with an elapsed time of about 0, which the avgspeed guard
		// allows for.
		handler.post(sampling);
	}

	private void stopRecording() {
		// Removed first so no sample is added while the array is written.
		handler.removeCallbacks(sampling);
		recording = false;
		record.setText("Record");
		try {
			// stop throws a RuntimeException when no valid data was recorded, for example right
			// after start; it is caught so release and the JSON save still happen.
			recorder.stop();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		releaseRecorder();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		File dir = new File(Environment.getExternalStorageDirectory(), Data.dir + "/Data");
		dir.mkdirs();
		// The log goes to Data.dir/Data as a millisecond-named "_video.json" file holding {"data":
		// [samples]}.
		File file = new File(dir, Calendar.getInstance().getTimeInMillis() + "_video.json");
		try {
			FileWriter writer = new FileWriter(file);
			writer.write(new JSONObject().put("data", samples).toString());
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		db.insertVideoEntry(Date.getTodayDate(), file.getAbsolutePath(), videopath,
				visible(Data.date_pref), visible(Data.timeelasped_pref),
				visible(Data.atitude_pref), visible(Data.map_pref), speedunit,
				getResources().getConfiguration().orientation);
		Toast.makeText(this, "Video saved", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Needs a live recorder and camera; locking the camera back returns it to this activity for
	 * preview and the next unlock.
	 */
	private void releaseRecorder() {
		recorder.release();
		recorder = null;
		camera.lock();
	}

	/**
	 * One telemetry sample every 100 ms of video, in the format JSONParser reads.
	 */
	private final Runnable sampling = new Runnable() {
		public void run() {
			// For example, 125400 ms shows "02:05". Minutes do not wrap, so 61 minutes shows as
			// 61:xx.
			long elapsed = SystemClock.elapsedRealtime() - starttime;
			tv_time.setText(String.format("%02d:%02d", elapsed / 60000, elapsed / 1000 % 60));
			try {
				JSONObject sample = new JSONObject();
				sample.put("latitude", lat);
				sample.put("longitude", longi);
				sample.put("speed", speed);
				sample.put("distance", distance);
				// miles over seconds, in metres per second like the speed
				sample.put("avgspeed", elapsed == 0 ? 0 : distance * 1609.344 / (elapsed / 1000.0));
				sample.put("pitch", pitch);
				sample.put("roll", roll);
				samples.put(sample);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Rescheduled 100 ms after each run finishes, so the gap between ticks is at least 100
			// ms rather than exactly 100 ms.
			handler.postDelayed(this, 100);
		}
	};

	@Override
	public void onLocationChanged(Location location) {
		// Skips the step on the first fix and on any fix at exactly 0 latitude or longitude.
		if (lat != 0.0 && longi != 0.0)
			distance += Data.distFrom(lat, longi, location.getLatitude(), location.getLongitude());
		lat = location.getLatitude();
		longi = location.getLongitude();
		speed = location.getSpeed();
		// Rounded to 0 decimals, then removeDot strips the decimal point from the text.
		tv_speed.setText(Util.removeDot(String.valueOf(Data.roundDecimal(Data.convertSpeed(speed, speedunit), 0))));
		// Converted to the chosen distance unit and shown to 1 decimal.
		tv_dist_val.setText(Data.roundDecimal(Data.convertdistance(distance, distanceunit), 1) + "");
		LatLng position = new LatLng(lat, longi);
		// The old pin is removed first so the map shows only the latest position.
		if (now != null)
			now.remove();
		now = googleMap.addMarker(new MarkerOptions().position(position)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
		// Every fix recentres the map at zoom 18 without animation.
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 18.0f));
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] matrix = new float[9];
		float[] orientation = new float[3];
		SensorManager.getRotationMatrixFromVector(matrix, event.values);
		// getOrientation fills azimuth, pitch and roll in radians at indices 0, 1 and 2; only
		// pitch and roll are used, converted to degrees.
		SensorManager.getOrientation(matrix, orientation);
		pitch = (float) Math.toDegrees(orientation[1]);
		roll = (float) Math.toDegrees(orientation[2]);
		indicator.setAttitude(pitch, roll);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(VideomodeActivity.this, "GPS not Found", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onBackPressed() {
		// Back finishes this screen and opens VideomodeSelectActivity without animation.
		super.onBackPressed();
		Intent in = new Intent(VideomodeActivity.this, VideomodeSelectActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}
}
