package com.velviria.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

// Compass heading names and the last known position.
public class GpsSet {
	private static final String[] DIRECTIONS = { "N", "NE", "E", "SE", "S", "SW", "W", "NW" };
	private LocationManager lm;

	public GpsSet(Context context) {
		lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	// 45-degree sectors centred on each heading: 338..22 is N, 23..67 NE, and so on.
	public String getDirection(float degrees) {
		int sector = Math.round(((degrees % 360) + 360) % 360 / 45f) % 8;
		return DIRECTIONS[sector];
	}

	// {latitude, longitude} of the last GPS fix, else the last network fix, else {0, 0}.
	public double[] getGPS() {
		Location l = last(LocationManager.GPS_PROVIDER);
		if (l == null)
			l = last(LocationManager.NETWORK_PROVIDER);
		if (l == null)
			return new double[] { 0, 0 };
		return new double[] { l.getLatitude(), l.getLongitude() };
	}

	private Location last(String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
