/*
 * Activity helpers for pinning screen orientation, plus static string and time formatting. The
 * constructor casts the given context to Activity, so a non-Activity context throws
 * ClassCastException.
 */
package com.velviria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Util {

	private Activity activity;

	public Util(Context context) {
		activity = (Activity) context;
	}

	public static String removeDot(String d) {
		if (d.endsWith(".")) {
			d = d.substring(0, d.length() - 1); // remove dot at he end of the
												// latitude
		} else if (d.endsWith("0")) {
			// The length check guards charAt; replace then drops every ".0" in the string, not
			// only the last.
			if (d.length() > 1 && d.charAt(d.length() - 2) == '.') {
				// Removes the ".0" at the end; "12.0" gives "12".
				d = d.replace(".0", "");
			}
		}
		return d;
	}

	public void mLockScreenRotation() {
		// Stop the screen orientation changing during an event
		switch (activity.getResources().getConfiguration().orientation) {
		// Pins the request to the current orientation; any other configuration value leaves it
		// unchanged.
		case Configuration.ORIENTATION_PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}
	
	/**
	 * Takes a Configuration orientation constant, not an ActivityInfo one.
	 */
	public void mLockScreenRotation(int orientation) {
		// Stop the screen orientation changing during an event
		switch (orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		}
	}
	
	public static String getTime(Long milis) {
		// Gives the time of day for the instant in the default time zone; a null argument throws
		// on unboxing.
		DateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milis);
		return formatter.format(calendar.getTime());
	}

}
