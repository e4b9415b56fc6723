/*
 * Drives PowerActivity through Robolectric with simulated GPS fixes on a clock stepped by hand. It
 * checks what the user sees and what is stored: live readings, the result dialog's speed and
 * distance bands, database rows and the JSON run file, sharing, vehicle choice, the delayed start
 * with its lights, and a failed save. drive turns (km, kph) pairs into fixes one second apart, and
 * run starts a run of a given kind, stops it and returns its result dialog. due runs only the
 * tasks already due, so the times in the results follow the test clock exactly.
 */
package com.velviria.speedometrics;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.LineGraphView;
import com.velviria.speedometrics.info.TripInfo;
import com.velviria.utils.JSONParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PowerTest extends AppTest {

	@Before
	public void direct() {
		// Each AsyncTask runs on the calling thread, so a run's save has finished by the time the
		// click that stops it returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void powerRun() throws Exception {
		PowerActivity p = open(R.id.home_powermode, PowerActivity.class);
		p.findViewById(R.id.powermeter_start).performClick();
		// Pressing Start with no run kind chosen only shows a warning.
		assertEquals("Please Select either Speed Run or 1/4 Mile Run", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.powermeter_vehicle).performClick();
		assertEquals("No vehicle found", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.powermeter_btn_speed_run).performClick();
		p.findViewById(R.id.powermeter_start).performClick();
		// Four fixes reach 0.2 km, peak at 65 kph and end at 60.
		drive(0, 30, 0.05, 50, 0.12, 65, 0.2, 60);
		// The live speed is the last fix and the maximum is the highest one.
		assertEquals("60 65 0.2", text(p, R.id.speed) + " " + text(p, R.id.powermeter_maxspeed) + " " + text(p, R.id.powermeter_dis_val));
		// The timer is read before stopping because it must match both the dialog and the stored
		// trip.
		String timer = text(p, R.id.powermeter_timer);
		p.findViewById(R.id.powermeter_start).performClick();
		// Lets the posted work that shows the result dialog run.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("65 kph 0.2 km " + timer, text(d, R.id.result_max_val) + " " + text(d, R.id.result_distance_val) + " " + text(d, R.id.result_time_val));
		assertTrue(((ViewGroup) d.findViewById(R.id.result_graph)).getChildAt(0) instanceof LineGraphView);
		List<TripInfo> trips = db().getAllEntry();
		assertEquals(1, trips.size());
		TripInfo trip = trips.get(0);
		assertEquals("powermode 65.0 kph 0.2 km " + timer, trip.getMode() + " " + trip.getMaxSpeedString() + " " + trip.getDistanceString() + " " + trip.gettimer());
		File json = new File(trip.getFilePath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data"), json.getParentFile());
		JSONParser jp = new JSONParser();
		List<Double> speeds = jp.getSpeed(jp.loadJSONFromFile(json.getPath()));
		// There are five samples for the four fixes; the sample at index 3 holds the 65 kph peak,
		// parsed back from the speed text into a number.
		assertEquals(5, speeds.size());
		assertEquals(65, speeds.get(3), 0.01);
		TripInfo power = db().getPowerModeEntry(trip.getId()).get(0);
		// The power row points at the same JSON file as the trip row.
		assertEquals("65 kph Speedrun " + json.getPath(), power.getMaxSpeedString() + " " + power.getRunningMode() + " " + power.getFilePath());

		d.findViewById(R.id.button_share).performClick();
		// Sharing writes the result card to a fixed temp image before it opens the chooser.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Speedometrics/temp/share.jpg").length() > 0);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		db().insertData("Car", "Audi", "A4", "2010", "blue", "");
		db().insertData("Car", "Fiat", "Uno", "1990", "red", "");
		d.findViewById(R.id.button_measure).performClick();
		// Measure opens a fresh PowerActivity, which reads the two new vehicles.
		p = follow(PowerActivity.class);
		p.findViewById(R.id.powermeter_vehicle).performClick();
		ListView cars = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.purpose_list_view);
		assertEquals(2, cars.getCount());
		// Item 1 of the list is the A4.
		cars.performItemClick(null, 1, 1);
		assertEquals("A4", text(p, R.id.powermeter_select_vehicle));
		// a quarter mile after the red, yellow and green lights, one second each
		p.findViewById(R.id.powermeter_btn_onefourth).performClick();
		int[] beeps = { 0 };
		// Each new media source asks this provider once, so the counter counts the players
		// created.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			beeps[0]++;
			return new ShadowMediaPlayer.MediaInfo(100, 0);
		});
		p.findViewById(R.id.powermeter_delay_start).performClick();
		// The fixes begin only after the first two lights have each had their second.
		second();
		second();
		// The last fix, at 0.41 km, passes a quarter mile (0.25 x 1.609 = 0.402 km), so the run
		// stops without a second press.
		drive(0, 40, 0.15, 60, 0.3, 80, 0.395, 90, 0.41, 95);
		// a beep a light, and no new player each second while the green light stays on
		assertEquals(3, beeps[0]);
		assertEquals("3 SEC START", text(p, R.id.text_delay));
		assertEquals("Quarter mile", text(ShadowDialog.getLatestDialog(), R.id.result_disfive_text));
		trips = db().getAllEntry();
		// The entry at index 0 is this quarter mile, the only run with a vehicle chosen.
		assertEquals("2 A4", trips.size() + " " + trips.get(0).getVehicle());
		assertEquals("one_fourthrun", db().getPowerModeEntry(trips.get(0).getId()).get(0).getRunningMode());
		// a run whose file can't be written is not stored, and the user is told
		File data = new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data");
		// The directory must be empty before delete() can remove it; a plain file then takes its
		// name, so no JSON can be written under it.
		for (File f : data.listFiles())
			f.delete();
		assertTrue(data.delete() && data.createNewFile());
		run(R.id.powermeter_btn_speed_run, 0, 40, 0.05, 60);
		// The row count stays at 2.
		assertEquals("2 Failed to save", db().getAllEntry().size() + " " + ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void powerResultFromResults() throws Exception {
		// The launcher runs first so that the database exists before trip() writes rows into it.
		home();
		// Two stored power trips, at 90 and 70 kph.
		trip(90, "1.2 s");
		trip(70, "2.5 s");
		ResultActivity r = open(R.id.home_results, ResultActivity.class);
		// Flipping the sort puts the 70 kph trip first.
		touch(r.findViewById(R.id.results_up_down));
		ListView list = (ListView) r.findViewById(R.id.result_listview);
		list.performItemClick(null, 0, 0);
		PowermodeResultactivity p = follow(PowermodeResultactivity.class);
		// These figures come from the data_powermode row that trip() wrote, not from its JSON: "70
		// kph" here, not the trip row's "70.0 kph".
		assertEquals("70 kph 0.1 km 00:01:50", text(p, R.id.result_max_val) + " " + text(p, R.id.result_distance_val) + " " + text(p, R.id.result_time_val));
		// The band labels are stored with the row too, so the max label "0-70 kph (Max)" sits in
		// the second slot.
		assertEquals("0-60 2.5 s; 0-70 kph (Max) 3.1 s; 100 m 1.5 s", text(p, R.id.result_sixy_text) + " " + text(p, R.id.result_sixy_val) + "; "
				+ text(p, R.id.result_hundred_text) + " " + text(p, R.id.result_hundred_val) + "; " + text(p, R.id.result_dishundred_text) + " " + text(p, R.id.result_dishundred_val));
		assertTrue(((ViewGroup) p.findViewById(R.id.result_graph)).getChildAt(0) instanceof LineGraphView);
		touch(p.findViewById(R.id.resultpower_share));
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Speedometrics/temp/share.jpg").length() > 0);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		// Back opens a new ResultActivity; the sort direction and mode it keeps in static fields
		// carry over to it.
		touch(p.findViewById(R.id.resultpower_back));
		r = follow(ResultActivity.class);
		assertEquals("down powermode", ResultActivity.uptext + " " + ResultActivity.mode);
		list = (ListView) r.findViewById(R.id.result_listview);
		// The list row shows the max speed text from the trip row.
		assertEquals("70.0 kph", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.results_max_speed_val)).getText().toString());
	}

	@Test
	public void resultBandsFromTheSampledRun() {
		home();
		// The 50 kph peak is under 60, so the first slot holds the max band and the other two show
		// their labels with "-".
		Dialog d = run(R.id.powermeter_btn_speed_run, 0, 20, 0.05, 40, 0.1, 50, 0.15, 45);
		assertEquals("0-50 kph (Max) 3.3 s; 0-60 kph -; 0-100 kph -", speedBands(d));
		d = run(R.id.powermeter_btn_speed_run, 0, 30, 0.05, 55, 0.12, 58, 0.2, 80, 0.3, 90, 0.4, 85);
		// The 90 kph peak lies between 60 and 100, so the max band takes the middle slot.
		assertEquals("0-60 2.3 s; 0-90 kph (Max) 5.3 s; 0-100 kph -", speedBands(d));
		d = run(R.id.powermeter_btn_speed_run, 0, 40, 0.1, 55, 0.2, 95, 0.53, 120, 1.0, 130, 1.5, 110, 2.0, 100);
		// The 130 kph peak passes 100, so the max band moves to the last slot.
		assertEquals("0-60 2.3 s; 0-100 3.3 s; 0-130 kph (Max) 5.3 s", speedBands(d));
		// Each distance band takes the first fix at or past its mark, here 0.1, 0.2, 0.53, 1.0 and
		// 2.0 km, with the fixes one second apart.
		assertEquals("2.3 s; 3.3 s; 500 m 4.3 s; 5.3 s; 7.3 s", distanceBands(d));
		// the quarter mile stops itself past 0.25 miles, its time is the sample just before
		d = run(R.id.powermeter_btn_onefourth, 0, 60, 0.15, 80, 0.3, 90, 0.395, 95, 0.41, 100);
		// In this mode only 100 m and the quarter mile are filled; 0.395 km is still short of
		// 0.402.
		assertEquals("2.3 s; -; Quarter mile 4.3 s; -; -", distanceBands(d));
		assertEquals("00:05:30", text(d, R.id.result_time_val));
	}

	@Test
	public void speedsTakeTheAdjustmentAndTheUnitOnce() {
		home();
		// The MPH unit and the +10 adjustment are put in the preferences file the app reads its
		// settings from.
		app.getSharedPreferences("speedometricspref", 0).edit().putString("settings_speed_unit", "MPH")
				.putString("settings_adjustment", "+10").commit();
		Dialog d = run(R.id.powermeter_btn_speed_run, 0, 40, 0.05, 90, 0.1, 60);
		// (90 + 10) km/h in mph
		assertEquals("62 mph", text(d, R.id.result_max_val));
		// The max band label uses the converted peak and its unit.
		assertEquals("0-62 mph (Max) 2.3 s", text(d, R.id.result_hundred_text) + " " + text(d, R.id.result_hundred_val));
	}

	@Test
	@Config(instrumentedPackages = "com.velviria.speedometrics") // the live average reads the test clock
	public void runsInARowOnOneScreenEachKeepTheirOwnResults() {
		home();
		// One controller serves every run, so any state left over from a run would show up in the
		// next.
		ActivityController<PowerActivity> c = Robolectric.buildActivity(PowerActivity.class).create().start().resume();
		PowerActivity p = c.get();
		// speed run, Back, speed run: the second shows and stores its own times
		for (int i = 0; i < 2; i++) {
			Dialog d = run(p, R.id.powermeter_btn_speed_run, 0, 30, 0.05, 55, 0.12, 58, 0.2, 80, 0.3, 90, 0.4, 85);
			assertEquals("0-60 2.3 s; 0-90 kph (Max) 5.3 s; 0-100 kph -", speedBands(d));
			assertEquals("3.3 s; 4.3 s", text(d, R.id.result_dishundred_val) + "; " + text(d, R.id.result_distwo_val));
			d.findViewById(R.id.resultpopup_back).performClick();
		}
		List<TripInfo> trips = db().getAllEntry();
		// The stored 0-60 of the entry at index 0 matches what the dialog showed.
		assertEquals("2.3 s", db().getPowerModeEntry(trips.get(0).getId()).get(0).getZeroSixty());
		// 1/4 mile after the lights, Back, 1/4 mile at once: each stops itself and frees the controls
		int saved = 2;
		for (int start : new int[] { R.id.powermeter_delay_start, R.id.powermeter_start }) {
			p.findViewById(R.id.powermeter_btn_onefourth).performClick();
			p.findViewById(start).performClick();
			if (start == R.id.powermeter_delay_start) {
				second();
				second();
			}
			// These are the same fixes as the quarter mile in resultBandsFromTheSampledRun.
			drive(0, 60, 0.15, 80, 0.3, 90, 0.395, 95, 0.41, 100);
			Dialog d = ShadowDialog.getLatestDialog();
			assertEquals("2.3 s; -; Quarter mile 4.3 s; -; -", distanceBands(d));
			// Each quarter mile adds one row, making 3 and then 4.
			assertEquals(++saved, db().getAllEntry().size());
			d.findViewById(R.id.resultpopup_back).performClick();
			for (int id : new int[] { R.id.powermeter_start, R.id.powermeter_delay_start, R.id.powermeter_btn_speed_run, R.id.powermeter_btn_onefourth })
				assertTrue(p.findViewById(id).isClickable());
			// nothing polls on after the stop
			second();
			// An empty main looper reports a next task time of zero, so no timer or poll was left
			// running.
			assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		}
		p.findViewById(R.id.powermeter_delay_start).performClick();
		// While the lights count down, the delayed-start control reads STOP.
		assertEquals("STOP", text(p, R.id.text_delay));
		p.findViewById(R.id.powermeter_delay_start).performClick();
		// a run, Share (the chooser pauses the screen), a run an hour later: its own fixes and average
		Dialog d = run(p, R.id.powermeter_btn_speed_run, 0, 40, 0.05, 90, 0.1, 60);
		d.findViewById(R.id.button_share).performClick();
		// The chooser pauses and resumes the screen, and the next run must still get its fixes
		// after that.
		c.pause().resume();
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		d = run(p, R.id.powermeter_btn_speed_run, 0, 36, 0.1, 72);
		assertEquals("72 kph 0.1 km", text(d, R.id.result_max_val) + " " + text(d, R.id.result_distance_val));
		// 0.1 km between fixes one second apart averages 0.1 x 3600 = 360 kph; counted from the
		// run an hour earlier, the average would be near 0.1 kph.
		assertEquals("360.0", text(p, R.id.powermeter_avg_speed_val));
	}

	/** A run on a PowerActivity that isn't on screen, so that no frame drawing moves the clock. */
	private Dialog run(int kind, double... kmKph) {
		return run(Robolectric.buildActivity(PowerActivity.class).create().start().resume().get(), kind, kmKph);
	}

	/**
	 * Selects the kind and starts; a speed run needs a second Start to stop, while a quarter mile
	 * stops itself once it passes its distance.
	 */
	private Dialog run(PowerActivity p, int kind, double... kmKph) {
		p.findViewById(kind).performClick();
		p.findViewById(R.id.powermeter_start).performClick();
		drive(kmKph);
		if (kind == R.id.powermeter_btn_speed_run)
			p.findViewById(R.id.powermeter_start).performClick();
		// Lets the stop's posted work, including the result dialog, run before the dialog is read.
		due();
		return ShadowDialog.getLatestDialog();
	}

	private static String speedBands(Dialog d) {
		return text(d, R.id.result_sixy_text) + " " + text(d, R.id.result_sixy_val) + "; " + text(d, R.id.result_hundred_text) + " "
				+ text(d, R.id.result_hundred_val) + "; " + text(d, R.id.result_maxspd_text) + " " + text(d, R.id.result_maxspd_val);
	}

	private static String distanceBands(Dialog d) {
		return text(d, R.id.result_dishundred_val) + "; " + text(d, R.id.result_distwo_val) + "; " + text(d, R.id.result_disfive_text) + " "
				+ text(d, R.id.result_disfive_val) + "; " + text(d, R.id.result_disthou_val) + "; " + text(d, R.id.result_distwothou_val);
	}

	/** A power trip as PowerActivity saves it: its JSON file, a Data row and a data_powermode row. */
	private void trip(int max, String zeroSixty) throws Exception {
		// The max speed is in the file name, so the two trips don't share a file.
		File f = new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data/" + max + "_data.json");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("{\"data\":[{\"time\":\"00:00:00\",\"distance\":0,\"speed\":0},"
				+ "{\"time\":\"00:01:50\",\"distance\":0.06,\"speed\":" + max + "}]}").getBytes());
		long id = db().insertEntry(" ", "01/02/2024", max + ".0 kph", "0.1 km", "1700000000000", f.getPath(), "00:01:50", "powermode", "0");
		db().insertPowerModeEntry("" + id, "01/02/2024", "10:00:00", max + " kph", "0.1 km", "00:01:50", zeroSixty, "3.1 s", "-",
				"1.5 s", "-", "-", "-", "-", "-", "Speedrun", f.getPath(), "0-60", "0-" + max + " kph (Max)", "0-100 kph");
	}

	/** Each pair (km from the start, as the app counts 1.609 a mile; kph) is one fix, then a second passes. */
	private void drive(double... kmKph) {
		// the samples lag the timer by 0.3 s
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		due();
		for (int i = 0; i < kmKph.length; i += 2) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			// Converts km to miles, then miles to degrees of latitude at 69.0932 miles a degree;
			// 0.1 km moves 0.1 / 1.609 / 69.0932, about 0.0009 degrees north.
			l.setLatitude(51.5 + kmKph[i] / 1.609 / 69.0932);
			l.setLongitude(-0.1);
			// Location speed is in m/s, so 90 kph becomes 25 m/s.
			l.setSpeed((float) (kmKph[i + 1] / 3.6));
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
			// The fix is delivered before the clock moves, so it lands in this second.
			due();
			second();
		}
	}

	private static void second() {
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		due();
	}

	/** Runs the tasks that are due, a bounded number since the run's timer reposts itself at once. */
	private static void due() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// The cap of 30 stops the loop when the timer keeps reposting itself at the current time.
		for (int i = 0; i < 30 && main.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++)
			main.runOneTask();
	}
}
