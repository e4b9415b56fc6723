/*
 * Robolectric tests for video mode: the choice screen, the tutorial gate, the recording screen and
 * its settings. The helpers open the choice screen with the purchase flag set and read the
 * "speedometricspref" preferences. They open the recorder with the tutorial marked skipped and
 * register a rotation vector sensor. The recording test feeds GPS fixes and one rotation event. It
 * checks the overlay, the recorder setup, the saved Data_video row and the values logged in the
 * JSON file. The settings test changes toggles, units and resolution, then checks the stored
 * preferences, the recording screen and the recorder size.
 */
package com.velviria.speedometrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.CompoundButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.velviria.speedometrics.info.PitchRoll;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.utils.Date;
import com.velviria.utils.JSONParser;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

	private VideomodeSelectActivity choice() {
		home();
		db().updateVideoPurchaseinTable("true");
		return open(R.id.home_videomode, VideomodeSelectActivity.class);
	}

	private SharedPreferences pref() {
		// Mode 0 is Context.MODE_PRIVATE.
		return app.getSharedPreferences("speedometricspref", 0);
	}

	/** From Home through the choice to the recording screen, with the tutorial already skipped. */
	private VideomodeActivity recorder() {
		// The tutorial preference must be set before the record button is pressed, or the tutorial
		// opens instead.
		pref().edit().putString("tutorial", "true").commit();
		choice().findViewById(R.id.selectionmode_record).performClick();
		return follow(VideomodeActivity.class);
	}

	private Sensor rotationSensor() {
		// The sensor must be registered before the recording or settings screen is opened. With it
		// present, the settings screen shows its attitude section.
		Sensor s = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(s);
		return s;
	}

	private static GoogleMap map(FragmentActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.videomode_map)).getMap();
	}

	@Test
	public void choiceOpensTheTutorialUntilSkippedThenRecordingAndGallery() {
		VideomodeSelectActivity choice = choice();
		View record = choice.findViewById(R.id.selectionmode_record);
		record.performClick();
		follow(VideotutorialActivity.class);
		pref().edit().putString("tutorial", "false").commit();
		record.performClick();
		follow(VideotutorialActivity.class);
		pref().edit().putString("tutorial", "TRUE").commit();
		record.performClick();
		follow(VideomodeActivity.class);
		assertFalse(choice.isFinishing());
		choice.findViewById(R.id.selectionmode_gallery).performClick();
		follow(VideoListActivity.class);
		assertTrue(choice.isFinishing());
		touch(choice.findViewById(R.id.modeselection_menu));
		follow(HomeActivity.class);
	}

	@Test
	public void tutorialSkipIsStoredAndLeadsBackToTheChoice() {
		choice().findViewById(R.id.selectionmode_record).performClick();
		VideotutorialActivity tutorial = follow(VideotutorialActivity.class);
		tutorial.findViewById(R.id.Video_skip).performClick();
		// Skip stores "true", after which the record button goes straight to the recorder.
		assertEquals("true", pref().getString("tutorial", null));
		assertTrue(tutorial.isFinishing());
		follow(VideomodeSelectActivity.class).findViewById(R.id.selectionmode_record).performClick();
		follow(VideomodeActivity.class);
	}

	@Test
	public void recordingShowsTheOverlaysAndLogsTelemetryToAFileAndARow() {
		Sensor rotation = rotationSensor();
		VideomodeActivity video = recorder();
		View screen = video.getWindow().getDecorView();
		SurfaceView preview = video.findViewById(R.id.videomode_preview);
		// the host makes no surface: hand the holder to the preview's callbacks as a window would
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(preview.getHolder());
		Camera camera = ReflectionHelpers.getField(video, "camera");
		assertTrue(shadowOf(camera).isPreviewing());
		for (int id : new int[] { R.id.videomode_date, R.id.videomode_timeElapsed, R.id.videomode_indicator, R.id.videomode_map })
			assertEquals(View.VISIBLE, video.findViewById(id).getVisibility());
		assertEquals(Date.getTodayDate(), text(screen, R.id.videomode_date));
		assertEquals("KPH", text(screen, R.id.videomode_unit));

		// The first press starts recording into the videos directory with the preview's camera, at
		// a 720 pixel height by default.
		video.findViewById(R.id.videomode_record).performClick();
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(video, "recorder"));
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		File videos = new File(Environment.getExternalStorageDirectory(), "Speedometrics/videos");
		assertEquals(videos, new File(recorder.getOutputPath()).getParentFile());
		assertEquals(camera, recorder.getCamera());
		assertEquals(720, recorder.getVideoHeight());
		// The fixes give speeds in m/s: 20 m/s × 3.6 = 72 km/h. The 0.001° step north is about
		// 111.2 m, shown as "0.1" km.
		fix(52.0, 13.0, 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		fix(52.001, 13.0, 20);
		// 30 degrees about the device's x axis: pitch -30
		float half = (float) Math.sin(Math.toRadians(15));
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(rotation).setValues(new float[] { half, 0, 0 }).setTimestamp(1).build());
		// 500 ms plus 700 ms of recording: about 1.2 s, shown as "00:01".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertEquals("72", text(screen, R.id.videomode_speed));
		assertEquals("0.1", text(screen, R.id.videomode_dist_val));
		assertEquals("00:01", text(screen, R.id.videomode_timeElapsed));
		assertEquals(1, map(video).getMarkers().size());
		assertEquals(52.001, map(video).getCameraPosition().target.latitude, 1e-9);

		// The second press stops and releases the recorder, then saves one row with the current
		// settings.
		video.findViewById(R.id.videomode_record).performClick();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals("Video saved", ShadowToast.getTextOfLatestToast());
		List<TripInfo> rows = db().getVideoEntry();
		assertEquals(1, rows.size());
		TripInfo row = rows.get(0);
		assertEquals(recorder.getOutputPath(), row.getVideoPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data"), new File(row.getFilePath()).getParentFile());
		assertEquals("visible", row.getMapVisibility());
		assertEquals("KPH", row.getSpeedUnit());
		JSONParser parser = new JSONParser();
		String json = parser.loadJSONFromFile(row.getFilePath());
		List<Double> speed = parser.getSpeed(json);
		List<PitchRoll> attitude = parser.getPitchRoll(json);
		int last = speed.size() - 1;
		// Index 2, at about 200 ms, still carries the first fix's 10 m/s. The last sample carries
		// the second fix and the pitch.
		assertTrue(last >= 9 && last <= 12);
		assertEquals(10.0, speed.get(2), 0);
		assertEquals(20.0, speed.get(last), 0);
		assertEquals(-30, attitude.get(last).getPitch(), 0.01);
		// Distance is stored in miles: 111.2 m / 1609.344 ≈ 0.0691.
		assertEquals(0.0691, parser.getDistance(json).get(last), 1e-4);
		assertEquals(52.001, parser.getLocation(json).get(last).latitude, 1e-9);
		// metres per second over the ~1.2 s recorded
		double avg = parser.getAvgSpeed(json).get(last);
		// 111.2 m over 1.0 to 1.4 s bounds the average between about 79 and 111 m/s.
		assertTrue(avg > 0.0691 * 1609.344 / 1.4 && avg < 0.0691 * 1609.344 / 1.0);

		video.findViewById(R.id.videomode_settings).performClick();
		follow(SettingsActivity.class);
		// Opening settings finishes the recording screen.
		assertTrue(video.isFinishing());
	}

	@Test
	public void settingsLoadAndSaveTogglesUnitsAndResolutionForRecording() {
		rotationSensor();
		recorder().findViewById(R.id.videomode_settings).performClick();
		SettingsActivity settings = follow(SettingsActivity.class);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_atitude_layout).getVisibility());
		for (int id : new int[] { R.id.settings_toggle_date, R.id.settings_toggle_timeelapsed, R.id.settings_toggle_atitude,
				R.id.settings_toggle_map, R.id.checkBox_kph, R.id.checkBox_km, R.id.checkBox_optiontwo })
			assertTrue(((CompoundButton) settings.findViewById(id)).isChecked());
		for (int id : new int[] { R.id.settings_toggle_date, R.id.settings_toggle_map, R.id.checkBox_mph, R.id.checkBox_mile,
				R.id.checkBox_optionone })
			settings.findViewById(id).performClick();
		settings.findViewById(R.id.settings_done).performClick();
		assertEquals("invisible", pref().getString("date", null));
		assertEquals("visible", pref().getString("atitude", null));
		assertEquals("MPH", pref().getString("speed_unit", null));
		assertEquals("Mile", pref().getString("distance_unit", null));
		assertEquals("480p", pref().getString("resolution", null));

		VideomodeActivity video = follow(VideomodeActivity.class);
		assertEquals(View.GONE, video.findViewById(R.id.videomode_date).getVisibility());
		assertEquals(View.GONE, video.findViewById(R.id.videomode_map).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.videomode_timeElapsed).getVisibility());
		assertEquals(View.VISIBLE, video.findViewById(R.id.videomode_indicator).getVisibility());
		View screen = video.getWindow().getDecorView();
		assertEquals("MPH", text(screen, R.id.videomode_unit));
		assertEquals("Mile", text(screen, R.id.videomode_dist));
		fix(52.0, 13.0, 20);
		// 20 m/s ≈ 44.74 mph, shown rounded as "45".
		assertEquals("45", text(screen, R.id.videomode_speed));
		video.findViewById(R.id.videomode_record).performClick();
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(video, "recorder"));
		// The 480p preference makes the recorder use 640x480.
		assertEquals(640, recorder.getVideoWidth());
		assertEquals(480, recorder.getVideoHeight());
		video.findViewById(R.id.videomode_record).performClick();
		TripInfo row = db().getVideoEntry().get(0);
		// The new row records the date overlay as invisible and the speed unit as MPH.
		assertEquals("invisible", row.getDateVisibility());
		assertEquals("MPH", row.getSpeedUnit());

		video.findViewById(R.id.videomode_settings).performClick();
		settings = follow(SettingsActivity.class);
		for (int id : new int[] { R.id.settings_toggle_date, R.id.settings_toggle_map, R.id.checkBox_kph, R.id.checkBox_km,
				R.id.checkBox_optiontwo })
			assertFalse(((CompoundButton) settings.findViewById(id)).isChecked());
		// menu leaves without saving
		settings.findViewById(R.id.checkBox_kph).performClick();
		// The km/h choice is dropped, so the saved unit stays MPH.
		settings.findViewById(R.id.settings_menu).performClick();
		assertEquals("MPH", pref().getString("speed_unit", null));
		follow(VideomodeActivity.class);
	}
}
