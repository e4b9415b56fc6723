/*
 * Starts the launcher and checks that it leaves a non-empty database with the full purchase flag
 * unset. It then presses each home button from a fresh launcher and checks which screen opens.
 * Video mode opens a different screen once its purchase flag is set to "true".
 */
package com.velviria.speedometrics;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

	@Test
	public void startCopiesTheDatabaseAndOpensEachMode() {
		home();
		assertTrue(new File(app.getDatabasePath("speedometrics.db").getPath()).length() > 0);
		assertEquals("false", db().getFullPurchaseStatus());
		open(R.id.home_speedometer, SpeedometerActivity.class);
		open(R.id.home_powermode, PowerActivity.class);
		open(R.id.home_racemode, RacemodeActivity.class);
		open(R.id.home_results, ResultActivity.class);
		open(R.id.home_vehicles, ShowVehicleActivity.class);
		open(R.id.home_settings, MainSettingsActivity.class);
		// video mode lies behind its purchase
		open(R.id.home_videomode, PurchaseVideoModeActivity.class);
		db().updateVideoPurchaseinTable("true");
		open(R.id.home_videomode, VideomodeSelectActivity.class);
	}
}
