/*
 * Wraps LocationManager for one GPSCallback. setGPSCallback stores the callback and registers the
 * inner listener for every GPS fix. The listener forwards each location to whichever callback is
 * current and ignores provider events.
 */
package com.velviria.speedometrics.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

// Requests GPS updates and hands each fix to the callback.
public class GPSManager {
	private LocationManager lm;
	/**
	 * Replaced by each setGPSCallback call; setting it to null stops forwarding but not the
	 * updates.
	 */
	private GPSCallback callback;

	/**
	 * A single final listener, so repeated setGPSCallback calls register the same listener again.
	 */
	private final LocationListener listener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (callback != null)
				callback.onGPSUpdate(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	public GPSManager(Context context) {
		// The application context is taken so the manager does not hold on to the calling
		// activity.
		lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public void setGPSCallback(GPSCallback callback) {
		this.callback = callback;
		try {
			// Without the permission no updates arrive, as in SpeedometerActivity.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener);
		} catch (SecurityException | IllegalArgumentException e) {
		}
	}
}
