package com.velviria.camera;

// speed (m/s) * 3600 * UNIT_MULTIPLIERS[i] gives km/h (i = 0) or mph (i = 1).
public class Constants {
	public static final double[] UNIT_MULTIPLIERS = { 0.001, 1 / 1609.344 };
}
