/*
 * Stores preference keys and converts distances and speeds by the units saved in the app's private
 * shared preferences. The constructor must run first: it sets the static context and opens the
 * preferences that the unit-reading methods consult. Those methods compare stored values with the
 * km string resource or "KPH". The class also computes great-circle distance and rounds values.
 */
package com.velviria.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velviria.camera.Constants;
import com.velviria.speedometrics.R;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Data {
	public static final String PREFS_NAME = "speedometricspref";
	public String mode = " ";
	public static int posi;
	public static final String settings_distance_pref = "settings_distance_unit";
	public static final String settings_speed_pref = "settings_speed_unit";
	public static final String settings_adjustment = "settings_adjustment";
	public final String dir = "Speedometrics";
	public final String distance_pref = "distance_unit";
	public final String speed_pref = "speed_unit";
	public final String resolution_pref = "resolution";
	public final String timeelasped_pref = "timeelapsed";
	public final String map_pref = "map";
	public final String date_pref = "date";
	public final String atitude_pref = "atitude";
	public final String text_color_pref = "color";
	public final String lock_orientation="orientation";
	private int measurement_index=0;
	public String uptxt = " ";
	public static final String REVMOB_APP_ID = "YOUR_REVMOB_APP_ID";
	private SharedPreferences pref;
	/**
	 * Static, so each new Data replaces the context seen by every existing instance.
	 */
	private static Context ctx;

	public Data(Context context) {
		ctx = context;
		pref = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public double convertdistance(double distance, String type) {
		if (type.equalsIgnoreCase(ctx.getString(R.string.km_speed))) {
			// Treats the input as miles: 1609 metres per mile, then /1000, so 2 becomes 3.218; the
			// product is narrowed to float first.
			float mil_dist = (float) (1609 * distance);
			distance = (mil_dist / 1000);
			return distance;
		} else {
			return distance;
		}
	}

	public double convertdistance(double distance) {
		String unit = pref.getString(Data.settings_distance_pref,
				ctx.getString(R.string.km_speed));
		if (unit.equalsIgnoreCase(ctx.getString(R.string.km_speed))) {
			float mil_dist = (float) (1609 * distance);
			return (mil_dist / 1000);
		} else
			return distance;
	}

	public String speedUnit() {
		return pref.getString(Data.settings_speed_pref, "KPH");
	}

	public String distanceUnit() {
		return pref.getString(Data.settings_distance_pref,
				ctx.getString(R.string.km_speed));
	}

	public double convertSpeed(double speed, String type) {
		if (type.equalsIgnoreCase("KPH")) {
			measurement_index = 0;
		} else {
			measurement_index = 1;
		}

		// Example: speed 2 with type KPH gives 2 * 3600 * UNIT_MULTIPLIERS[0]; any other type,
		// ignoring case, uses entry 1.
		return speed * 3600 * Constants.UNIT_MULTIPLIERS[measurement_index];
	}

	public double convertdistanceAvg(double distance) {

		// Multiplies only when the saved distance unit differs from the km string; a missing
		// setting counts as km and leaves the value as is.
		if (!pref.getString(Data.settings_distance_pref,
				ctx.getString(R.string.km_speed)).equalsIgnoreCase(
				ctx.getString(R.string.km_speed))) {
			distance = distance * 1.609344;
		}
		return distance;
	}

	public double convertSpeed(double speed) {
		String unit = pref.getString(Data.settings_speed_pref, "KPH");
		// Any saved speed unit other than KPH divides by 1.609344, so 100 becomes about 62.14.
		if (!unit.equalsIgnoreCase("KPH")) {
			speed = speed / 1.609344;
		}
		return speed;
	}

	public double roundDecimal(double value, final int decimalPlace) {
		// Built from the double's exact binary value, then rounded half up; 3.14159 at 2 places
		// gives 3.14.
		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(decimalPlace, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	public float distFrom(double lat1, double lng1, double lat2, double lng2) {
		double earthRadius = 3958.75;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		// Haversine formula; with this radius in miles the result is in miles, returned as float.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		double c = 2 * Math.asin(Math.sqrt(a));
		return (float) (earthRadius * c);
	}

	/**
	 * Inner class, so creating one needs a Data instance; sorting orders tuples by ascending
	 * speedfrom.
	 */
	public class MyTuple implements Comparable<MyTuple> {

		private double speedfrom;

		public MyTuple(double speedfrom) {
			this.speedfrom = speedfrom;
		}

		public int compareTo(MyTuple o) {
			return Double.compare(this.speedfrom, o.speedfrom);
		}
	}

}
