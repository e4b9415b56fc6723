/*
 * Plays a recorded video and, in step with it, shows telemetry samples read from a JSON file:
 * speed, average speed, distance, pitch and roll, and a map position. The activity is the player's
 * own listener, the surface's callback and the MediaPlayerControl behind VideoControllerView, so
 * the controller's play, pause and seek calls come straight back to the player here. onResume()
 * builds a player and prepares it asynchronously, surfaceCreated() attaches the display, and
 * start() launches two main-thread loops: showingData refreshes the sample views and
 * updateTimerThread refreshes the clock. pause(), onPause() and onCompletion() remove those loops.
 * The sample index is always the playback position in milliseconds divided by 100.
 */
package com.velviria.speedometrics;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velviria.atitude.indicator.AttitudeIndicator;
import com.velviria.speedometrics.info.PitchRoll;
import com.velviria.speedometrics.video.CustomVideoView;
import com.velviria.speedometrics.video.VideoCallback;
import com.velviria.speedometrics.video.VideoControllerView;
import com.velviria.speedometrics.video.VideoControllerView.MediaPlayerControl;
import com.velviria.utils.Data;
import com.velviria.utils.Font;
import com.velviria.utils.GpsSet;
import com.velviria.utils.JSONParser;
import com.velviria.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class VideoPlayActivity extends FragmentActivity implements
		VideoCallback, SurfaceHolder.Callback, OnPreparedListener,
		OnCompletionListener, MediaPlayerControl {

	private VideoControllerView controller;
	/**
	 * Path starts as a single space and is replaced in init() by the "video_path" extra, which may
	 * be null.
	 */
	private String Path = " ", date_vis, map, atitude, time, speedunit, filepath,
			date;
	private CustomVideoView videoSurface;

	/**
	 * The five sample lists are created only when the JSON loads; showingData and ProgressCall
	 * read them at the same index, so loc, distance, avgspeed and pitch must be at least as long
	 * as speed.
	 */
	private ArrayList<LatLng> loc;
	private ArrayList<Double> speed = new ArrayList<Double>();
	private ArrayList<Double> distance;
	private Handler handler;
	private boolean surfaceAlive = false;

	ProgressDialog pd;
	private JSONParser jp;
	private GoogleMap googleMap;
	private boolean zoomedIn = false;
	private ArrayList<Double> avgspeed;
	private AttitudeIndicator speedoatitudeindicator;
	private GpsSet gpsset;
	private Marker now;
	/**
	 * Zero in both means no marker has been placed yet, so there is nothing to remove.
	 */
	private Double prevlat=0.0 , prevlong=0.0;
	/**
	 * pos and i hold the last sample index and are written by both ProgressCall and showingData.
	 */
	private int pos;
	private ArrayList<PitchRoll> pitch;
	public TextView textViewShowTime;
	private TextView textViewspeed, textViewdist, textViewdate,
			textViewspeedunit, textViewavg, textViewavgval, textViewdisval,
			textViewurl;
	long duration;
	private MediaPlayer player;
	private Data Data;
	private int i ,orientation;
	/**
	 * Static, so the value is shared by every instance of this activity and survives between them.
	 */
	public static boolean mediaprepare=false;
	private Intent in;
	private Handler customHandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature() must come before setContentView(), and init() must come after it
		// and after the intent is read, since it uses findViewById() and the extras.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		in = getIntent();
		// The extra defaults to 1, which gives portrait; any other value gives landscape.
		orientation = in.getIntExtra("orientation", 1);
		if (orientation == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		setContentView(R.layout.activity_video_player);
		init();
		Data = new Data(this);
	}

	@Override
	protected void onResume() {
		Log.e("", "onResume");

		super.onResume();
		// A new controller and a new player are built on each resume, because onPause() releases
		// the old player.
		controller = new VideoControllerView(this,Path);

		try {

			player = new MediaPlayer();

			try {
				
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setDataSource(this, Uri.parse(Path));
				player.setOnPreparedListener(this);
				
			} catch (IllegalArgumentException e1) {
				e1.printStackTrace();
			} catch (SecurityException e1) {
				e1.printStackTrace();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}


			SurfaceHolder videoHolder = videoSurface.getHolder();
			controller.setVideoCallback(this);
			videoHolder.addCallback(this);
			videoHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			// When the surface already exists its callback will not fire again, so the display is
			// attached here; otherwise surfaceCreated() does it.
			if (surfaceAlive) {
				player.setDisplay(videoHolder);
			}
			controller.setMediaPlayer(this);
			controller.setAnchorView((RelativeLayout) findViewById(R.id.videoSurfaceContainer));
			controller.show();
			try {
				// If setDataSource() threw above, the player is still idle, prepareAsync() throws
				// IllegalStateException, and that is ignored.
				player.prepareAsync();
			} catch (IllegalStateException e) {

			}

			player.setOnCompletionListener(this);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	private void init() {
		pd = new ProgressDialog(this);
		handler = new Handler();
		speedoatitudeindicator = (AttitudeIndicator) findViewById(R.id.videomode_indicator);

		textViewdist = (TextView) findViewById(R.id.videomode_dist);
		textViewdisval = (TextView) findViewById(R.id.videomode_dist_val);
		textViewdate = (TextView) findViewById(R.id.videomode_date);
		textViewavg = (TextView) findViewById(R.id.videomode_avg_dist);
		textViewavgval = (TextView) findViewById(R.id.videomode_avg_dist_val);
		textViewspeed = (TextView) findViewById(R.id.videomode_speed);
		textViewspeedunit = (TextView) findViewById(R.id.videomode_unit);
		textViewurl = (TextView) findViewById(R.id.videomode_url);
		textViewShowTime = (TextView) findViewById(R.id.videomode_timeElapsed);
		Typeface.createFromAsset(getAssets(), Font.fontpath[0]);
		Typeface tf1 = Typeface.createFromAsset(getAssets(), Font.fontpath[1]);
		Typeface tf2 = Typeface.createFromAsset(getAssets(), Font.fontpath[2]);
		Typeface tf3 = Typeface.createFromAsset(getAssets(), Font.fontpath[3]);
		textViewShowTime.setTypeface(tf1);
		textViewurl.setTypeface(tf3);
		textViewavgval.setTypeface(tf2);
		textViewdisval.setTypeface(tf2);
		textViewspeed.setTypeface(tf2);
		textViewdate.setTypeface(tf1);
		textViewspeedunit.setTypeface(tf1);
		textViewdist.setTypeface(tf2);
		textViewavg.setTypeface(tf2);
		gpsset = new GpsSet(this);
		videoSurface = (CustomVideoView) findViewById(R.id.videoSurface);

		Path = in.getStringExtra("video_path");
		filepath = in.getStringExtra("file_path");

		date_vis = in.getStringExtra("date_visibility");
		date = in.getStringExtra("date");
		time = in.getStringExtra("time");

		map = in.getStringExtra("map");
		atitude = in.getStringExtra("atitude");
		speedunit = in.getStringExtra("speedunit");
		jp = new JSONParser();

		// The data lists are filled only when both the file path and its JSON are non-null;
		// otherwise speed stays empty, so no sample is shown and the video plays without them.
		if (filepath != null) {
			String json = jp.loadJSONFromFile(filepath);
			if (json != null) {
				loc = new ArrayList<LatLng>();
				speed = new ArrayList<Double>();
				distance = new ArrayList<Double>();
				avgspeed = new ArrayList<Double>();
				pitch = new ArrayList<PitchRoll>();

				loc.addAll(jp.getLocation(json));
				speed.addAll(jp.getSpeed(json));
				distance.addAll(jp.getDistance(json));
				avgspeed.addAll(jp.getAvgSpeed(json));
				pitch.addAll(jp.getPitchRoll(json));
			}
		}
		// For each visibility extra, null keeps the layout's default, and any value other than
		// "visible" (any case) hides the view.
		if (date_vis != null) {
			if (date_vis.equalsIgnoreCase("visible")) {
				textViewdate.setVisibility(View.VISIBLE);
			} else {
				textViewdate.setVisibility(View.GONE);
			}
		}
		if (time != null) {
			if (time.equalsIgnoreCase("visible")) {
				textViewShowTime.setVisibility(View.VISIBLE);
			} else {
				textViewShowTime.setVisibility(View.GONE);
			}
		}
		if (atitude != null) {
			if (atitude.equalsIgnoreCase("visible")) {
				speedoatitudeindicator.setVisibility(View.VISIBLE);
			} else {
				speedoatitudeindicator.setVisibility(View.GONE);
			}
		}
		if (date != null) {
			textViewdate.setText(date);
		}
		// The map is hidden only when the extra is present and not "visible".
		if (map != null && !map.equalsIgnoreCase("visible")) {
			findViewById(R.id.videomode_map).setVisibility(View.GONE);
		}
		if (speedunit != null) {
			textViewspeedunit.setText(speedunit);
		}

		int status = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(getBaseContext());

		// When Play Services is unavailable only the error dialog is shown, with request code 10,
		// and googleMap stays null.
		if (status != ConnectionResult.SUCCESS) {

			int requestCode = 10;
			Dialog dialog = GooglePlayServicesUtil.getErrorDialog(status, this,
					requestCode);
			dialog.show();

		} else {

			SupportMapFragment fm = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.videomode_map);
			googleMap = fm.getMap();
			googleMap.getUiSettings().setZoomControlsEnabled(false);
			googleMap.getUiSettings().setAllGesturesEnabled(false);
			// The map starts centered on the position GpsSet returns, at zoom 8, with zoom
			// controls and gestures turned off.
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
					new LatLng(gpsset.getGPS()[0], gpsset.getGPS()[1]), 8.0f));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch brings back the controller; returning false leaves the event unconsumed.
		controller.show();
		return false;
	}

	// Implement SurfaceHolder.Callback
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceAlive = true;
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// The display goes to whichever player is current when the surface appears.
		player.setDisplay(holder);

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceAlive = false;
	}

	// End SurfaceHolder.Callback

	// Implement MediaPlayer.OnPreparedListener
	@Override
	public void onPrepared(MediaPlayer mp) {
		mediaprepare = true;
		// The surface takes the video's size, which a player knows once it is prepared.
		ViewGroup.LayoutParams lp = videoSurface.getLayoutParams();
		lp.width=player.getVideoWidth();
		lp.height=player.getVideoHeight();
		videoSurface.setLayoutParams(lp);
		System.out.println("lp.width "+lp.width);
		// The surface's buffer is fixed to the video's size as well as its layout.
		videoSurface.getHolder().setFixedSize(lp.width, lp.height);
	}

	@Override
	public boolean canPause() {

		return true;
	}

	@Override
	public boolean canSeekBackward() {

		return true;
	}

	@Override
	public boolean canSeekForward() {

		return true;
	}

	@Override
	public boolean isFullScreen() {

		return false;

	}

	@Override
	public void toggleFullScreen() {

	}

	@Override
	public int getBufferPercentage() {

		// Buffering is never reported, so the controller always sees 0.
		return 0;
	}

	@Override
	public int getCurrentPosition() {

		return player.getCurrentPosition();
	}

	@Override
	public int getDuration() {

		return player.getDuration();
	}

	@Override
	public boolean isPlaying() {

		return player.isPlaying();
	}

	@Override
	public void pause() {
		System.out.println("is paused....");
		player.pause();
		// suspended is true while the loops are treated as running; pauseRepeatingTask() stops
		// showingData and clears the flag, so this block runs once per running period.
		if(suspended){
			pauseRepeatingTask();
			customHandler.removeCallbacks(updateTimerThread);
		}
	}

	@Override
	public void seekTo(int i) {
		player.seekTo(i);
	}

	/**
	 * Without a prepared player this only begins preparation, unless onResume() has begun it
	 * already, and onPrepared() does not start playback.
	 */
	@Override
	public void start() {
		if(mediaprepare){
			player.start();
		}else{
			try {
				player.prepareAsync();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
		// startRepeatingTask() runs one sample update now, and showingData then keeps reposting
		// itself.
		startRepeatingTask();
		customHandler.postDelayed(updateTimerThread, 0);
		// After a pause has cleared suspended, resumeRepeatingTask() runs startRepeatingTask()
		// again and sets the flag back, and the timer is posted once more.
		if(!suspended){
			resumeRepeatingTask();
			customHandler.postDelayed(updateTimerThread, 0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both loops are removed before release() so that no queued runnable reads the position
		// from a released player, which would throw IllegalStateException.
		pause();
		stopRepeatingTask();
		customHandler.removeCallbacks(updateTimerThread);
		// The player is released on every pause; onResume() builds a new one and the flag is
		// cleared so start() prepares again.
		player.release();
		mediaprepare=false;
	}

	@Override
	public void onProgressUpdate(int progress) {
		System.out.println("progress " + progress);
		// The text shows the player's own position; progress is only logged.
		duration = player.getCurrentPosition();
		textViewShowTime.setText(stringForTime(duration));

		// Each progress event starts a ProgressCall, which shows the "Buffering..." dialog until
		// the sample for the current position is applied.
		new ProgressCall().execute(" ");

	}

	
	/**
	 * Runs on an AsyncTask only to turn the position into an index; all view, marker and camera
	 * work happens in onPostExecute() on the main thread.
	 */
	public class ProgressCall extends AsyncTask<String, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd.setMessage("Buffering...");
			pd.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			// One sample per 100 ms, as in the play loop, e.g. 15900 ms gives 159; the guard below
			// skips index 0.
			pos = (int) (duration / 100);
			i=pos;
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			pd.dismiss();
			System.out.println("duration  "+pos);
			// Without loaded data, speed is empty and nothing but the dialog dismissal happens.
			if (pos > 0 && pos<speed.size()) {
				
				// The previous marker is removed before a new one is added, so at most one pin is
				// on the map.
				if (prevlat != null && prevlong != null && prevlat!=0.0 && prevlong!=0.0 && now != null) {
					now.remove();
				}
				String speedval="" + Data.roundDecimal(Data.convertSpeed(speed.get(pos),speedunit), 0);
				speedval=Util.removeDot(speedval);
				textViewspeed.setText(speedval);
				
				String avgdis="" + Data.roundDecimal(Data.convertSpeed(avgspeed.get(pos),speedunit), 1);
				avgdis=Util.removeDot(avgdis);
				
				textViewavgval.setText(avgdis);
				// The stored distance is scaled by 1609/1000, e.g. 2.0 becomes 3.218 before
				// roundDecimal() with 1 decimal place.
				textViewdisval.setText(""+ Data.roundDecimal((float) (distance.get(pos) * 1609) / 1000, 1));
				speedoatitudeindicator.setAttitude(pitch.get(pos).getPitch(),pitch.get(pos).getRoll());

				now = googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(loc.get(pos).latitude,loc.get(pos).longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.get(pos).latitude, loc.get(pos).longitude), 18.0f));
				// Only the first sample animates the zoom to 18 over 2000 ms; later ones just move
				// the camera at that zoom.
				if (!zoomedIn) {
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f),	2000, null);
					zoomedIn = true;
				}
				prevlat=loc.get(pos).latitude;
				prevlong=loc.get(pos).longitude;
				duration = player.getCurrentPosition();
				// This uses the controller's formatter, while onProgressUpdate() and
				// updateTimerThread use stringForTime() in this class.
				textViewShowTime.setText(controller.stringForTime(duration));
				
			}
		}

	}
	
	/**
	 * Starts true; see pause() and resumeRepeatingTask() for when it changes.
	 */
	private boolean suspended=true;
    /**
     * Each run picks the sample at position/100, e.g. 12345 ms gives index 123, and updates the
     * text views, the attitude indicator and the map pin. It reposts itself every 390 ms whether
     * or not the index is in range, so it keeps running until handler.removeCallbacks() is called.
     */
    public Runnable showingData = new Runnable() {
		public void run() {
			long updatedTime = player.getCurrentPosition();
			i = (int) updatedTime / 100;
			
			// An index past the end of speed skips the update but still reposts.
			if (i< speed.size() && i >= 0) {
				if (prevlat != null && prevlong != null && prevlat!=0.0 && prevlong!=0.0 && now != null) {
					now.remove();
				}
				String speedval=""
								+ Data.roundDecimal(Data.convertSpeed(speed.get(i),speedunit), 0);
				speedval=Util.removeDot(speedval);
				textViewspeed.setText(speedval);

				String avgdis=""
							   + Data.roundDecimal(Data.convertSpeed(avgspeed.get(i),speedunit), 1);
				
				avgdis=Util.removeDot(avgdis);
				textViewavgval.setText(avgdis);
				
				textViewdisval.setText(""+ Data.roundDecimal((float) (distance.get(i) * 1609) / 1000, 1));
				speedoatitudeindicator.setAttitude(pitch.get(i).getPitch(),pitch.get(i).getRoll());
				now = googleMap.addMarker(new MarkerOptions()
						.position(new LatLng(loc.get(i).latitude,loc.get(i).longitude))
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin)));
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(loc.get(i).latitude, loc.get(i).longitude), 18.0f));
				if (!zoomedIn) {
					googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f),2000, null);
					zoomedIn = true;
				}
				prevlat=loc.get(i).latitude;
				prevlong=loc.get(i).longitude;
				System.out.println("is playing....");
				// This increment is overwritten on the next run, which recomputes i from the
				// position.
				i++;
			} 
	           handler.postDelayed(showingData, 390);
	           System.out.println(" playing outside....");
		}
	};
	private Runnable updateTimerThread = new Runnable() {

		public void run() {

				long updatedTime = player.getCurrentPosition();
				textViewShowTime.setText(stringForTime(updatedTime));
				// A delay of 0 reposts it on every pass of the main message queue until it is
				// removed from customHandler.
				customHandler.postDelayed(this, 0);
		}
	};

    /**
     * Runs one update at once on the calling thread, not through the handler; later runs come from
     * the repost inside showingData.
     */
    void startRepeatingTask() {
        showingData.run(); 
    }

    void stopRepeatingTask() {
        // removeCallbacks() drops every pending showingData post on this handler.
        handler.removeCallbacks(showingData);
    }
    
    public void pauseRepeatingTask() {
    	if(suspended){
    		stopRepeatingTask();
    		System.out.println("stopped....");
    		suspended=false;
    	}
    	
    }
    public void resumeRepeatingTask() {
     	if(!suspended){
    		startRepeatingTask();
    		suspended=true;
    	}
    }
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After super.onBackPressed(), the video list is opened with no transition animation and
		// this activity is finished.
		Intent in = new Intent(VideoPlayActivity.this, VideoListActivity.class);
		startActivity(in);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Both loops stop at the end of the video; the player itself is released only in
		// onPause().
		customHandler.removeCallbacks(updateTimerThread);
		stopRepeatingTask();
	}

	/**
	 * Turns milliseconds into minutes:seconds:hundredths; e.g. 75430 ms gives totalSeconds 75,
	 * minutes 1, seconds 15, hundredths 430/10 = 43, so "01:15:43". Both branches use the same
	 * format, so the result does not depend on minutes.
	 */
	public String stringForTime(long timeMs) {
		StringBuilder mFormatBuilder;
		Formatter mFormatter;
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		int totalSeconds = (int) (timeMs / 1000);

		int seconds = totalSeconds % 60;
		int minutes = totalSeconds / 60;
		int hundredths = (int) (timeMs % 1000);
		hundredths = hundredths / 10;
		if (minutes > 0) {
			return mFormatter.format("%02d:%02d:%02d", minutes, seconds, hundredths)
					.toString();
		} else {
			return mFormatter.format("%02d:%02d:%02d", minutes, seconds, hundredths)
					.toString();
		}

	}

	@Override
	protected void onActivityResult(int requestcode, int resultCode, Intent data) {
		super.onActivityResult(requestcode, resultCode, data);
		// Only request code 100 is handled, and it returns to the video list the same way as the
		// back button.
		if (requestcode == 100) {
			Intent in = new Intent(VideoPlayActivity.this,
					VideoListActivity.class);
			startActivity(in);
			overridePendingTransition(0, 0);
			finish();
		}
	}
}
