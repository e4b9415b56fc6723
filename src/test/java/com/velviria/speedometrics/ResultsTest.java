/*
 * Drives the results screen against trips seeded by trip, each a two-point JSON track plus a Data
 * row, and reads the list back through rows, which joins each row's max-speed text and marks the
 * cup with a star. The first test walks one row's share, map and delete buttons. The second checks
 * which trips are listed, their order and where the cup sits, before and after the full version is
 * bought.
 */
package com.velviria.speedometrics;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultsTest extends AppTest {

	@Test
	public void results() throws Exception {
		home();
		trip("powermode", 80);
		trip("powermode", 95);
		trip("Racemode", 120);
		trip("Racemode", 100);
		// The list opens on the power tab, fastest first, so the two race trips are not shown yet.
		ResultActivity r = open(R.id.home_results, ResultActivity.class);
		assertEquals("95.0 kph*, 80.0 kph, ", rows(r));
		touch(r.findViewById(R.id.results_racemode));
		assertEquals("120.0 kph*, 100.0 kph, ", rows(r));

		row(r, 0).findViewById(R.id.results_button_share).performClick();
		// The share button both writes the card image and starts a chooser.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Speedometrics/share.jpg").length() > 0);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
		row(r, 0).findViewById(R.id.results_button_map).performClick();
		ShowMapActivity map = follow(ShowMapActivity.class);
		// Two markers, one for each point in the trip's JSON file.
		assertEquals(2, ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapview_map)).getMap().getMarkers().size());

		row(r, 1).findViewById(R.id.results_button_delete).performClick();
		Dialog asks = ShadowDialog.getLatestDialog();
		assertEquals("Do you really want to delete?", ((TextView) asks.findViewById(R.id.dialogMessage)).getText().toString());
		// Cancelling the confirm dialog must leave all four rows in the database.
		asks.findViewById(R.id.cancelButton).performClick();
		assertEquals(4, db().getAllEntry().size());
		row(r, 1).findViewById(R.id.results_button_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.OkButton).performClick();
		assertEquals(3, db().getAllEntry().size());
		// After a confirmed delete the results screen is started again, so the list is read from
		// the new activity.
		r = follow(ResultActivity.class);
		touch(r.findViewById(R.id.results_racemode));
		assertEquals("120.0 kph*, ", rows(r));
	}

	@Test
	public void fastestFirstCupOnTheBestThreeEachWhenFree() throws Exception {
		home();
		for (int max : new int[] { 80, 120, 9, 95, 60 })
			trip("powermode", max);
		for (int max : new int[] { 100, 150, 70, 130 })
			trip("Racemode", max);
		trip("other", 200);
		ResultActivity r = open(R.id.home_results, ResultActivity.class);
		// Free version: of the five power trips only the three fastest, 120, 95 and 80, are
		// listed, and the trip with mode "other" appears under neither tab.
		assertEquals("120.0 kph*, 95.0 kph, 80.0 kph, ", rows(r));
		touch(r.findViewById(R.id.results_up_down));
		// up_down flips the list to slowest first, and the cup stays on the fastest trip rather
		// than on the first row.
		assertEquals("80.0 kph, 95.0 kph, 120.0 kph*, ", rows(r));
		touch(r.findViewById(R.id.results_racemode));
		assertEquals("100.0 kph, 130.0 kph, 150.0 kph*, ", rows(r));
		touch(r.findViewById(R.id.results_up_down));
		assertEquals("150.0 kph*, 130.0 kph, 100.0 kph, ", rows(r));

		db().updateFullPurchaseinTable("true");
		// With the purchase stored, the mode and order extras open the power list directly, and
		// "down" lists all five trips slowest first.
		r = Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("mode", "powermode").putExtra("order", "down")).setup().get();
		assertEquals("9.0 kph, 60.0 kph, 80.0 kph, 95.0 kph, 120.0 kph*, ", rows(r));
	}

	/** A trip as the power and race screens save it: its JSON file and a Data row. */
	private void trip(String mode, int max) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "Speedometrics/Data/" + mode + max + "_data.json");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("{\"data\":[{\"latitude\":51.5,\"longitude\":-0.1,\"speed\":\"0 KPH\"},"
				+ "{\"latitude\":51.501,\"longitude\":-0.1,\"speed\":\"" + max + " KPH\"}]}").getBytes());
		// The max string, such as "95.0 kph", is what the list shows and what rows reads back.
		db().insertEntry("Uno", "01/02/2024", max + ".0 kph", "0.1 km", "1700000000000", f.getPath(), "00:01:50", mode, "0");
	}

	private static View row(ResultActivity r, int i) {
		ListView list = (ListView) r.findViewById(R.id.result_listview);
		// A null convertView asks the adapter for a fresh row view, whose buttons the tests then
		// click directly.
		return list.getAdapter().getView(i, null, list);
	}

	/** The max speeds as listed, the best one marked by its cup (*). */
	private static String rows(ResultActivity r) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ListView) r.findViewById(R.id.result_listview)).getCount(); i++) {
			View row = row(r, i);
			s.append(((TextView) row.findViewById(R.id.results_max_speed_val)).getText());
			s.append(row.findViewById(R.id.results_button_cup).getVisibility() == View.VISIBLE ? "*, " : ", ");
		}
		return s.toString();
	}
}
