/*
 * Checks the settings screens and the unit helpers they feed. Changes are made through the UI,
 * saved with the done button, and then read back either by reopening settings or by feeding GPS
 * fixes to the speedometer. press clicks a view and returns the intent it started, and adjust
 * opens the speed-adjustment popup and clicks plus or minus once per step. The remaining tests
 * call Data, Util and GpsSet directly.
 */
package com.velviria.speedometrics;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.velviria.utils.Data;
import com.velviria.utils.GpsSet;
import com.velviria.utils.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTest {

	private Intent press(Activity a, int id) {
		a.findViewById(id).performClick();
		// Returns the next activity started on the app, which is the one the click started as long
		// as no earlier start is left unread.
		return shadowOf(app).getNextStartedActivity();
	}

	/** Opens the adjustment popup and presses its buttons (+1 or -1 each). */
	private void adjust(Activity settings, int... steps) {
		settings.findViewById(R.id.settings_setspeedadjustments).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Positive steps press plus, and all others, including zero, press minus.
		for (int step : steps)
			d.findViewById(step > 0 ? R.id.speed_adjust_plus : R.id.speed_adjust_minus).performClick();
	}

	@Test
	public void mainSettingsSaveUnitsOpenLinksAndShowAdsUntilBought() {
		MainSettingsActivity m = open(R.id.home_settings, MainSettingsActivity.class);
		assertEquals(View.VISIBLE, m.findViewById(R.id.ad_view).getVisibility());
		// The share button wraps an ACTION_SEND intent inside the started intent's EXTRA_INTENT,
		// as a chooser does.
		assertEquals(Intent.ACTION_SEND, ((Intent) press(m, R.id.settings_share)
				.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		assertEquals("market://details?id=com.velviria.speedometrics", press(m, R.id.main_settings_rating).getDataString());
		assertEquals("market://details?id=com.velviria.speedometrics.pro", press(m, R.id.settings_fullversion).getDataString());
		assertTrue(press(m, R.id.settings_faq).getDataString().startsWith("http"));

		// Each popup continues from the saved value: -1, then +1 twice gives +1, then -1 gives 0.
		adjust(m, -1);
		assertEquals("-1", text(m, R.id.main_settings_textview_setadjustments_val));
		adjust(m, +1, +1);
		assertEquals("+1", text(m, R.id.main_settings_textview_setadjustments_val));
		adjust(m, -1);
		assertEquals("0", text(m, R.id.main_settings_textview_setadjustments_val));
		m.findViewById(R.id.main_settings_checkBox_mph).performClick();
		m.findViewById(R.id.main_settings_checkBox_mile).performClick();
		m.findViewById(R.id.main_settings_done).performClick();
		follow(HomeActivity.class);

		m = open(R.id.home_settings, MainSettingsActivity.class);
		assertTrue(((RadioButton) m.findViewById(R.id.main_settings_checkBox_mph)).isChecked());
		assertTrue(((RadioButton) m.findViewById(R.id.main_settings_checkBox_mile)).isChecked());
		SpeedometerActivity s = open(R.id.home_speedometer, SpeedometerActivity.class);
		fix(48.00, 11.0, 10);
		fix(48.01, 11.0, 10);
		fix(48.02, 11.0, 10);
		assertEquals("MPH", text(s, R.id.speedometer_dis_unit));
		// 10 m/s is 22.37 mph, shown as 22. The three fixes 0.01 degrees of latitude apart cover
		// about 2.2 km, shown as 1.4 miles.
		assertEquals("22", text(s, R.id.speed));
		assertEquals("1.4", text(s, R.id.speedometer_distance_val));

		db().updateFullPurchaseinTable("True");
		m = open(R.id.home_settings, MainSettingsActivity.class);
		// Once the purchase flag is stored, the reopened settings screen hides its ad view.
		assertEquals(View.GONE, m.findViewById(R.id.ad_view).getVisibility());
	}

	@Test
	public void aboutShowsTheAppAndGoesBackToSettings() {
		open(R.id.home_settings, MainSettingsActivity.class).findViewById(R.id.settings_about).performClick();
		AboutAppActivity a = follow(AboutAppActivity.class);
		assertTrue(text(a, R.id.about_text).startsWith("Speedometrics measures your speed"));
		a.findViewById(R.id.about_back).performClick();
		follow(MainSettingsActivity.class);
	}

	@Test
	public void dataConvertsUnitsAndRounds() {
		Data d = new Data(app);
		// 10 m/s × 3.6 = 36 kph, and × 2.2369 = 22.369 mph.
		assertEquals(36, d.convertSpeed(10, "KPH"), 1e-9);
		assertEquals(22.369, d.convertSpeed(10, "MPH"), 1e-3);
		assertEquals(16.09, d.convertdistance(10, "Km"), 1e-4);
		assertEquals(10, d.convertdistance(10, "Mile"), 0);
		// With no preferences saved, the one-argument converters give the same results as the Km
		// default, and convertSpeed returns its input unchanged.
		assertEquals(16.09, d.convertdistance(10), 1e-4);
		assertEquals(5, d.convertdistanceAvg(5), 0);
		assertEquals(100, d.convertSpeed(100), 0);
		app.getSharedPreferences(Data.PREFS_NAME, 0).edit().putString(Data.settings_distance_pref, "Mile")
				.putString(Data.settings_speed_pref, "MPH").commit();
		assertEquals(10, d.convertdistance(10), 0);
		assertEquals(8.04672, d.convertdistanceAvg(5), 1e-9);
		assertEquals(62.137, d.convertSpeed(100), 1e-3);
		// 2.675 has no exact double form and is stored just under it, so it rounds to 2.67. The
		// other cases show halves rounding away from zero: 1.25 to 1.3 and -2.5 to -3.
		assertEquals(2.67, d.roundDecimal(2.675, 2), 0);
		assertEquals(1.3, d.roundDecimal(1.25, 1), 0);
		assertEquals(3, d.roundDecimal(2.5, 0), 0);
		assertEquals(-3, d.roundDecimal(-2.5, 0), 0);
	}

	@Test
	public void removeDotDropsATrailingDotOrZeroDecimal() {
		assertEquals("12", Util.removeDot("12."));
		assertEquals("36", Util.removeDot("36.0"));
		assertEquals("100", Util.removeDot("100.0"));
		assertEquals("36.5", Util.removeDot("36.5"));
		assertEquals("120", Util.removeDot("120"));
		assertEquals("0", Util.removeDot("0"));
		// Only a single trailing "." or ".0" is dropped, so "10.00" is returned as it was.
		assertEquals("10.00", Util.removeDot("10.00"));
	}

	@Test
	public void speedometerAddsThePlusOrMinusAdjustment() {
		int[][] steps = { { +1, +1, +1 }, { -1, -1, -1, -1, -1 } };
		// The adjustment saved in the first pass stays for the second. +3 gives 36 + 3 = 39, then
		// five minus presses bring it to -2, so 36 - 2 = 34.
		String[] speeds = { "39", "34" };
		for (int i = 0; i < 2; i++) {
			MainSettingsActivity m = open(R.id.home_settings, MainSettingsActivity.class);
			adjust(m, steps[i]);
			m.findViewById(R.id.main_settings_done).performClick();
			follow(HomeActivity.class);
			SpeedometerActivity s = open(R.id.home_speedometer, SpeedometerActivity.class);
			fix(48.0, 11.0, 10);
			assertEquals(speeds[i], text(s, R.id.speed));
		}
	}

	@Test
	public void directionNamesEachFortyFiveDegreeSector() {
		GpsSet g = new GpsSet(app);
		// Each direction covers 45 degrees centred on its point, so 22 is still N and 23 is NE.
		// -90 and 450 wrap to 270 (W) and 90 (E).
		String[] expected = { "N", "N", "NE", "NE", "E", "S", "SW", "W", "NW", "N", "N", "W", "E" };
		float[] degrees = { 0, 22, 23, 67, 68, 180, 247, 270, 337, 338, 360, -90, 450 };
		for (int i = 0; i < degrees.length; i++)
			assertEquals("at " + degrees[i], expected[i], g.getDirection(degrees[i]));
	}
}
