/*
 * Follows a race trip from the results list through its detail screen, sharing and map, then tests
 * the parser that reads trip files back. trip writes a JSON track, one speed string per point from
 * point, into a uniquely named file under Speedometrics/Data, and adds a Racemode Data row
 * pointing at it. texts gathers the detail screen's fields in a fixed order, so one list can be
 * compared before and after the map round trip.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.velviria.utils.Date;
import com.velviria.utils.JSONParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TrackTest extends AppTest {

	@Test
	public void raceResultShowsTheTripSharesItAndOpensItsMap() throws Exception {
		home();
		trip("120.0 kph", "110 KPH", "120 KPH");
		trip("100.0 kph", "80 KPH", "90 KPH", "100 KPH");
		trip("60.0 kph", "50 KPH", "60 KPH");
		ResultActivity results = open(R.id.home_results, ResultActivity.class);
		touch(results.findViewById(R.id.results_racemode));
		// slowest first: the middle trip stays second
		touch(results.findViewById(R.id.results_up_down));
		ListView list = results.findViewById(R.id.result_listview);
		assertEquals(3, list.getCount());
		// Slowest first, the list is 60, 100, 120, so position 1 opens the 100 kph trip.
		list.performItemClick(null, 1, 1);
		TrackResultActivity result = follow(TrackResultActivity.class);
		// The distance "2.5 km" is split into value and unit, "12.5 m" shows as 12.5, and 90
		// matches the mean of the trip's point speeds 80, 90 and 100.
		List<String> shown = Arrays.asList("A4", "100", "2.5", "km", "00:42:10", "12.5", "10:00:00", "90");
		assertEquals(shown, texts(result));

		touch(result.findViewById(R.id.resulttrack_share));
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The share text carries the max speed without its decimal or unit.
		assertEquals("Maximum Speed was 100 with SpeedoMetrics", send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
		assertTrue(cardWidth(send) > 136);

		touch(result.findViewById(R.id.mapview_result_track));
		ShowMapActivity map = follow(ShowMapActivity.class);
		// One marker for each point of the three-point track.
		assertEquals(3, map(map).getMarkers().size());
		map.findViewById(R.id.map_back).performClick();
		result = follow(TrackResultActivity.class);
		assertEquals(shown, texts(result));

		// with the app's folder gone, a share makes it again
		Files.walk(new File(Environment.getExternalStorageDirectory(), "Speedometrics").toPath())
				.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
		touch(result.findViewById(R.id.resulttrack_share));
		send = shadowOf(app).getNextStartedActivity();
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	@Test
	public void trackMapMarksEachPointAndShowsItsSpeed() throws Exception {
		home();
		File gone = trip("70.0 kph", "70 KPH", "60 KPH");
		trip("100.0 kph", "80 KPH", "90 KPH", "100 KPH", "40 KPH");
		ResultActivity results = open(R.id.home_results, ResultActivity.class);
		touch(results.findViewById(R.id.results_racemode));
		ListView list = results.findViewById(R.id.result_listview);
		// The race list, fastest first, puts the four-point 100 kph trip at row 0 and the 70 kph
		// trip at row 1.
		list.getAdapter().getView(0, null, list).findViewById(R.id.results_button_map).performClick();
		ShowMapActivity map = follow(ShowMapActivity.class);
		List<Marker> pins = map(map).getMarkers();
		List<Integer> icons = new ArrayList<>();
		for (Marker m : pins)
			icons.add(m.getIcon().getResourceId());
		// The first and last points get the map icon, and the points between them get a blank pin.
		assertEquals(Arrays.asList(R.drawable.map_icon, R.drawable.blank_pin, R.drawable.blank_pin,
				R.drawable.map_icon), icons);
		assertEquals(point(3), pins.get(3).getPosition());
		// One polyline per pair of neighbouring points: four points give three, and the second
		// joins points 1 and 2.
		assertEquals(3, map(map).getPolylines().size());
		assertEquals(Arrays.asList(point(1), point(2)), map(map).getPolylines().get(1).getPoints());

		SeekBar seek = map.findViewById(R.id.map_seekBar);
		// The assertions fit ten seek steps per point. The max is 40 for four points, 15 lands on
		// the second point (90 KPH) and 39 on the fourth (40 KPH).
		assertEquals(40, seek.getMax());
		seek.setProgress(15);
		assertEquals(" 90 KPH", ((TextView) map.findViewById(R.id.textView_speed)).getText().toString());
		seek.setProgress(39);
		assertEquals(" 40 KPH", ((TextView) map.findViewById(R.id.textView_speed)).getText().toString());

		assertTrue(gone.delete());
		list.getAdapter().getView(1, null, list).findViewById(R.id.results_button_map).performClick();
		map = follow(ShowMapActivity.class);
		// With the trip's file removed, the map screen still opens, warns with a toast and places
		// no markers.
		assertEquals("Data is deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, map(map).getMarkers().size());
		// the seek bar over no points shows nothing
		((SeekBar) map.findViewById(R.id.map_seekBar)).setProgress(15);
	}

	@Test
	public void jsonParserReadsTheFilesTheAppWrites() throws Exception {
		home();
		JSONParser jp = new JSONParser();
		// Race speed strings are parsed to their number alone, so "53 MPH" gives 53.0 without
		// conversion.
		String race = jp.loadJSONFromFile(trip("85.0 kph", "85 KPH", "0 KPH", "53 MPH").getPath());
		assertEquals(Arrays.asList(point(0), point(1), point(2)), jp.getLocation(race));
		assertEquals(Arrays.asList("85 KPH", "0 KPH", "53 MPH"), jp.getStringSpeed(race));
		assertEquals(Arrays.asList(85.0, 0.0, 53.0), jp.getSpeed(race));

		// a power run's rows, as PowerActivity.MakeJson puts them
		JSONArray rows = new JSONArray();
		rows.put(new JSONObject().put("time", "00:00:01").put("distance", 0.0125).put("speed", 36.5));
		rows.put(new JSONObject().put("time", "00:00:02").put("distance", 1.0E-4).put("speed", 72.0));
		String power = jp.loadJSONFromFile(write(new JSONObject().put("data", rows)).getPath());
		assertEquals(Arrays.asList(36.5, 72.0), jp.getSpeed(power));
		assertEquals(Arrays.asList("00:00:01", "00:00:02"), jp.getTime(power));
		assertEquals(Arrays.asList(0.0125, 1.0E-4), jp.getDistance(power));

		String missing = jp.loadJSONFromFile(Environment.getExternalStorageDirectory() + "/none.json");
		assertNull(missing);
		// A missing file loads as null, and the getters then return empty lists rather than
		// failing.
		assertTrue(jp.getSpeed(missing).isEmpty() && jp.getLocation(missing).isEmpty());
	}

	/** A race trip as RacemodeActivity saves it: its JSON file and its Data row. */
	private File trip(String max, String... speeds) throws Exception {
		JSONArray rows = new JSONArray();
		for (int k = 0; k < speeds.length; k++)
			rows.put(new JSONObject().put("latitude", point(k).latitude)
					.put("longitude", point(k).longitude).put("speed", speeds[k]));
		File f = write(new JSONObject().put("data", rows));
		db().insertEntry("A4", Date.getTodayDate(), max, "2.5 km", "10:00:00", f.getPath(),
				"00:42:10", "Racemode", "12.5 m");
		return f;
	}

	private File write(JSONObject json) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data");
		dir.mkdirs();
		// createTempFile adds a unique part to the name, so trips written in one test never
		// overwrite each other.
		File f = File.createTempFile("trip", "data.json", dir);
		try (FileWriter w = new FileWriter(f)) {
			w.write(json.toString());
		}
		return f;
	}

	private static LatLng point(int k) {
		// Points share a longitude and step 0.001 degrees north, about 111 m apart.
		return new LatLng(48.1 + k / 1000.0, 11.5);
	}

	private static GoogleMap map(ShowMapActivity a) {
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.mapview_map)).getMap();
	}

	private static List<String> texts(Activity a) {
		List<String> t = new ArrayList<>();
		for (int id : new int[] { R.id.result_speed_text_val, R.id.racemode_maxspeed_text_val,
				R.id.racemode_distance_text_val, R.id.racemode_distance_text_unit,
				R.id.racemode_elapsedtime_text_val, R.id.racemode_altitude_text_val,
				R.id.racemode_starttime_text_val, R.id.racemode_avgspeed_text_val })
			t.add(((TextView) a.findViewById(id)).getText().toString());
		return t;
	}
}
