/*
 * Feeds GPS fixes to the speedometer, the HUD and the floating pop-up meter, using minuteLater to
 * step the test clock so averages are taken over whole minutes. Fix speeds are in metres per
 * second and are shown as speed × 3.6 kph plus any saved adjustment. Fixes 0.01 degrees of
 * latitude apart add about 1.1 km each. The tests also cover the compass, the reset button and the
 * back paths. They check that a later screen or meter starts its average from its own first fix.
 */
package com.velviria.speedometrics;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;

import com.velviria.speedometrics.service.PopUpMeterService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The app's own classes are instrumented so that their System.currentTimeMillis follows the test clock.
@Config(instrumentedPackages = "com.velviria.speedometrics")
public class SpeedometerTest extends AppTest {

	private void minuteLater(double lat, float speed) {
		ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
		fix(lat, 11.0, speed);
	}

	@Test
	public void speedometerShowsFixesTurnsCompassResetsAndGoesHome() {
		SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The orientation event sent later is addressed to a sensor of this type, so one is added
		// before the screen opens.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		SpeedometerActivity s = open(R.id.home_speedometer, SpeedometerActivity.class);
		fix(48.00, 11.0, 10);
		minuteLater(48.01, 20);
		minuteLater(48.02, 15);
		// Current speed 15 × 3.6 = 54, max 20 × 3.6 = 72, and three fixes 0.01 degrees apart give
		// 2.2 km.
		assertEquals("54", text(s, R.id.speed));
		assertEquals("72", text(s, R.id.speedometer_maxspeed));
		assertEquals("2.2", text(s, R.id.speedometer_distance_val));
		assertEquals("66.7", text(s, R.id.speedometer_avg_speed_val));
		assertEquals("KPH", text(s, R.id.speedometer_dis_unit));
		// a fix with an invalid speed still counts its distance
		fix(48.03, 11.0, -1);
		// The shown speed keeps its last valid value of 54 while the distance grows to 3.3 km.
		assertEquals("54", text(s, R.id.speed));
		assertEquals("3.3", text(s, R.id.speedometer_distance_val));

		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION)).setValues(new float[] { 99.6f, 0, 0 }).build());
		assertEquals("E", text(s, R.id.speedometer_compass_direction));
		// 99.6 degrees is shown rounded to 100.0 and falls in the E sector.
		assertEquals("100.0", text(s, R.id.speedometer_compass_degree));
		assertTrue(s.findViewById(R.id.speedometer_compass_view).getAnimation() instanceof RotateAnimation);

		s.findViewById(R.id.speedometer_settings).performClick();
		// On this screen the settings button resets every reading to zero.
		for (int id : new int[] { R.id.speed, R.id.speedometer_maxspeed })
			assertEquals("0", text(s, id));
		assertEquals("0.0", text(s, R.id.speedometer_avg_speed_val));
		assertEquals("0.0", text(s, R.id.speedometer_distance_val));
		fix(48.05, 11.0, 5);
		minuteLater(48.06, 5);
		assertEquals("1.1", text(s, R.id.speedometer_distance_val));
		// After the reset the max starts over: 5 m/s is 18 kph, and the distance counts only the
		// two new fixes.
		assertEquals("18", text(s, R.id.speedometer_maxspeed));
		assertEquals("66.5", text(s, R.id.speedometer_avg_speed_val));

		s.findViewById(R.id.speedometer_menu).performClick();
		follow(HomeActivity.class);
		// an hour later a new screen averages from its own first fix, and the speed goes on after a pause
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		home().findViewById(R.id.home_speedometer).performClick();
		// Built from the intent the home click started. The pause and resume check that fixes are
		// still shown after a pause.
		s = Robolectric.buildActivity(SpeedometerActivity.class, shadowOf(app).getNextStartedActivity()).setup().pause().resume().get();
		fix(48.10, 11.0, 12);
		minuteLater(48.11, 12);
		// 12 m/s is 43.2 kph, shown as 43, and the average matches the first run rather than
		// counting the hour in between.
		assertEquals("43", text(s, R.id.speed));
		assertEquals("66.7", text(s, R.id.speedometer_avg_speed_val));
		s.onBackPressed();
		follow(HomeActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hudShowsTheLiveSpeedMirroredAndGoesBack() {
		SpeedometerActivity s = open(R.id.home_speedometer, SpeedometerActivity.class);
		touch(s.findViewById(R.id.speedometer_hud));
		HudActivity h = follow(HudActivity.class);
		fix(48.0, 11.0, 25);
		assertEquals("90", text(h, R.id.hud_speed));
		fix(48.0, 11.0, 12.5f);
		assertEquals("45", text(h, R.id.hud_speed));
		assertEquals("KPH", text(h, R.id.hud_unit));
		// A negative horizontal scale on the speed's parent mirrors the HUD.
		assertEquals(-1f, ((View) h.findViewById(R.id.hud_speed).getParent()).getScaleX(), 0);
		h.onBackPressed();
		follow(SpeedometerActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void popUpMeterFloatsWithSpeedAverageDistanceAndCloses() {
		// An adjustment of -6 is saved straight into the preferences, so the meter shows 15 × 3.6
		// - 6 = 48.
		app.getSharedPreferences("speedometricspref", 0).edit().putString("settings_adjustment", "-6").commit();
		SpeedometerActivity s = open(R.id.home_speedometer, SpeedometerActivity.class);
		touch(s.findViewById(R.id.speedometer_popup_meter));
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(PopUpMeterService.class.getName(), started.getComponent().getClassName());
		ServiceController<PopUpMeterService> c = Robolectric.buildService(PopUpMeterService.class, started).create();
		ShadowWindowManagerImpl wm = Shadow.extract(c.get().getSystemService(Context.WINDOW_SERVICE));
		View meter = wm.getViews().get(wm.getViews().size() - 1);
		assertEquals(WindowManager.LayoutParams.TYPE_PHONE, ((WindowManager.LayoutParams) meter.getLayoutParams()).type);
		fix(48.00, 11.0, 10);
		minuteLater(48.01, 20);
		minuteLater(48.02, 15);
		assertEquals("48", text(meter, R.id.popup_speed));
		assertEquals("2.2", text(meter, R.id.popup_distance_val));
		assertEquals("66.0", text(meter, R.id.popup_avgspeed_val));

		meter.findViewById(R.id.popup_cross).performClick();
		// The cross stops the service itself, and destroying it below removes its view from the
		// window manager.
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		meter.findViewById(R.id.popup_home).performClick();
		follow(SpeedometerActivity.class);
		c.destroy();
		assertFalse(wm.getViews().contains(meter));
		// a meter started again an hour later averages from its own first fix
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		// A new service built from the same intent adds a fresh view, again taken as the last one.
		wm = Shadow.extract(Robolectric.buildService(PopUpMeterService.class, started).create().get().getSystemService(Context.WINDOW_SERVICE));
		meter = wm.getViews().get(wm.getViews().size() - 1);
		fix(48.0, 11.0, 10);
		minuteLater(48.0054, 10);
		// 0.0054 degrees of latitude is about 0.6 km, covered in one minute, which gives 36.0 kph.
		assertEquals("36.0", text(meter, R.id.popup_avgspeed_val));
	}
}
