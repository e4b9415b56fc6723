/*
 * Runs one long race-trip story on RacemodeActivity under Robolectric. It covers choosing a
 * vehicle and sharing, then timing a trip from simulated GPS fixes: speed, maximum, distance,
 * average, altitude, elapsed time and a notification. It also checks the trip on the map, stopping
 * and saving it to the database and a JSON file, and that each later trip and leaving the screen
 * start from clean state. gps steps the test clock and the main looper by hand for each fix, so
 * the elapsed time follows the clock steps, while the average is checked against wall time.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.utils.JSONParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RaceTest extends AppTest {

	@Test
	public void raceTimesTracksAndSavesATrip() {
		RacemodeActivity race = open(R.id.home_racemode, RacemodeActivity.class);
		touch(race.findViewById(R.id.racemode_vehicle));
		assertEquals("No vehicle found", ShadowToast.getTextOfLatestToast());
		db().insertData("Car", "Audi", "A4", "2010", "", "");
		db().insertData("Car", "BMW", "M3", "2012", "", "");
		// the date row starts a new trip screen, which reads the vehicles again
		touch(race.findViewById(R.id.racemode_holder_date));
		race = follow(RacemodeActivity.class);
		touch(race.findViewById(R.id.racemode_vehicle));
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.purpose_list_view);
		assertEquals(2, list.getCount());
		// Item 1 of the list is the A4.
		list.performItemClick(null, 1, 1);
		assertEquals("A4", text(race, R.id.racemode_select_vehicle));
		// a share before any trip is saved makes the image's folders
		touch(race.findViewById(R.id.racemode_settings));
		// The chooser wraps the send intent, whose stream points at the image that was written.
		Intent first = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(new File(((Uri) first.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);

		touch(race.findViewById(R.id.racemode_btn_start));
		long wall = System.currentTimeMillis();
		// Speeds are in m/s, so 10, 25 and 20 are 36, 90 and 72 kph; the fixes span 0.01 degrees
		// of latitude, about 1.1 km.
		gps(51.500, -0.12, 10, 100, 0);
		gps(51.505, -0.12, 25, 110, 30_000);
		gps(51.510, -0.12, 20, 120.5, 30_000);
		// The live speed is the last fix and the maximum is the fastest one.
		assertEquals("72", text(race, R.id.racemode_speed_text_val));
		assertEquals("90.0", text(race, R.id.racemode_maxspeed_text_val));
		assertEquals("1.1", text(race, R.id.racemode_distance_text_val));
		// the average runs on the wall clock: at least 1.1 km over the real time the fixes took
		wall = System.currentTimeMillis() - wall;
		// The 0.1 allows for the average being shown rounded to one decimal.
		assertTrue(avg(race) >= 1.1 * 3600_000 / wall - 0.1);
		// The altitude shown is the last fix's.
		assertEquals("120.5", text(race, R.id.racemode_altitude_text_val));
		// The 60 s of clock steps so far put the elapsed time at one minute.
		assertTrue(text(race, R.id.racemode_elapsedtime_text_val).startsWith("01:00:"));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ongoing notification, id 0, carries the latest speed and distance.
		assertEquals("Speed : 72 kph\n Distance : 1.1 Km",
				shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());

		GoogleMap map = ((SupportMapFragment) race.getSupportFragmentManager()
				.findFragmentById(R.id.mapview_map)).getMap();
		List<Marker> pins = map.getMarkers();
		// There is one marker per fix: the newest uses the pin image and earlier ones use the
		// blank pin.
		assertEquals(3, pins.size());
		assertEquals(Arrays.asList(R.drawable.blank_pin, R.drawable.blank_pin, R.drawable.pin),
				Arrays.asList(icon(pins.get(0)), icon(pins.get(1)), icon(pins.get(2))));
		// The camera follows the newest fix.
		assertEquals(new LatLng(51.510, -0.12), map.getCameraPosition().target);
		// There is one line per pair of consecutive fixes; the second line joins the last two.
		assertEquals(2, map.getPolylines().size());
		assertEquals(Arrays.asList(new LatLng(51.505, -0.12), new LatLng(51.510, -0.12)),
				map.getPolylines().get(1).getPoints());

		touch(race.findViewById(R.id.racemode_btn_mapview));
		assertEquals(View.VISIBLE, race.findViewById(R.id.map_root).getVisibility());
		// The map view's readouts update from a fix too, and one more second moves the elapsed
		// time to 01:01.
		gps(51.510, -0.12, 20, 120.5, 1000);
		assertEquals("72.0 kph", text(race, R.id.map_speed_val));
		assertTrue(text(race, R.id.map_elapsed_val).startsWith("01:01:"));
		touch(race.findViewById(R.id.mapview_buttonback));
		assertEquals(View.INVISIBLE, race.findViewById(R.id.map_root).getVisibility());
		assertEquals(View.VISIBLE, race.findViewById(R.id.lin_root).getVisibility());

		touch(race.findViewById(R.id.racemode_btn_start));
		// Stopping removes the notification before the save is confirmed.
		assertEquals(0, shadowOf(nm).size());
		Dialog ask = ShadowDialog.getLatestDialog();
		// The save runs on the calling thread, so the row exists once OK's posted work has run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ask.findViewById(R.id.OkButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<TripInfo> rows = db().getAllEntry();
		assertEquals(1, rows.size());
		TripInfo row = rows.get(0);
		// The stored time and timer match what the screen showed.
		assertEquals(Arrays.asList("A4", "90.0 kph", "1.1 km", text(race, R.id.map_elapsed_val), "Racemode",
				"120.5 m", text(race, R.id.racemode_starttime_text_val)),
				Arrays.asList(row.getVehicle(), row.getMaxSpeedString(), row.getDistanceString(),
						row.gettimer(), row.getMode(), row.getAltitude(), row.getTime()));
		File saved = new File(row.getFilePath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data"), saved.getParentFile());
		JSONParser jp = new JSONParser();
		String json = jp.loadJSONFromFile(saved.getPath());
		// Four samples, one per fix including the one taken in the map view, each stored as text
		// with its unit.
		assertEquals(Arrays.asList("36 KPH", "90 KPH", "72 KPH", "72 KPH"), jp.getStringSpeed(json));
		assertEquals(new LatLng(51.505, -0.12), jp.getLocation(json).get(1));

		touch(race.findViewById(R.id.racemode_settings));
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		// The share text quotes the saved trip's maximum.
		assertEquals("Maximum Speed was 90.0 with SpeedoMetrics", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		assertTrue(cardWidth(send) > 136);

		touch(race.findViewById(R.id.racemode_btn_start));
		wall = System.currentTimeMillis();
		gps(51.600, -0.12, 15, 90, 0);
		gps(51.605, -0.12, 15, 90, 20_000);
		wall = System.currentTimeMillis() - wall;
		// a second trip averages from its own first fix
		assertEquals("0.6", text(race, R.id.racemode_distance_text_val));
		// Two markers, because the first trip's markers were cleared from the map.
		assertEquals(2, map.getMarkers().size());
		assertTrue(avg(race) >= 0.6 * 3600_000 / wall - 0.1);
		// stopped from the map view, the trip leaves nothing to the next one
		touch(race.findViewById(R.id.racemode_btn_mapview));
		race.findViewById(R.id.map_stop).performClick();
		// Cancelling the stop dialog saves nothing, so the row count stays at 1.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, db().getAllEntry().size());
		race.findViewById(R.id.map_stop).performClick();
		gps(51.700, -0.12, 5, 90, 0);
		gps(51.705, -0.12, 5, 90, 20_000);
		// and its map holds only the new trip's line and markers
		assertEquals("0.6 18.0 1 2", text(race, R.id.racemode_distance_text_val) + " "
				+ text(race, R.id.racemode_maxspeed_text_val) + " " + map.getPolylines().size()
				+ " " + map.getMarkers().size());

		// leaving from the menu mid-trip stops the fixes, the timer and the compass with the screen
		touch(race.findViewById(R.id.racemode_btn_start));
		ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
		// A fresh screen that is started and then left through the menu mid-trip.
		ActivityController<RacemodeActivity> left = Robolectric.buildActivity(RacemodeActivity.class).setup();
		touch(left.get().findViewById(R.id.racemode_btn_start));
		touch(left.get().findViewById(R.id.racemode_menu));
		// Pause, stop and destroy run in the order that leaving the screen would produce.
		left.pause().stop().destroy();
		gps(51.800, -0.12, 5, 90, 0);
		// The fix after destruction raises no notification and leaves nothing queued.
		assertEquals(0, shadowOf(nm).size());
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		SensorManager sm = (SensorManager) left.get().getSystemService(Context.SENSOR_SERVICE);
		// The compass sensor listener is no longer registered.
		assertFalse(shadowOf(sm).hasListener(left.get().sensorlistener));
	}

	/** A GPS fix while the trip timer reposts itself: steps the clock and the looper by hand. */
	private void gps(double lat, double lon, float speed, double alt, long after) {
		// after is in milliseconds, so 30_000 steps half a minute between fixes.
		ShadowSystemClock.advanceBy(Duration.ofMillis(after));
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setAltitude(alt);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Runs a fixed 20 tasks, because the self-reposting timer would keep a run-until-empty
		// loop going.
		for (int k = 0; k < 20; k++)
			shadowOf(Looper.getMainLooper()).runOneTask();
	}

	private static double avg(Activity a) {
		return Double.parseDouble(text(a, R.id.racemode_avgspeed_text_val));
	}

	private static int icon(Marker m) {
		// Returns the resource id of the marker's drawable, for comparison with R.drawable ids.
		return m.getIcon().getResourceId();
	}

}
