package com.velviria.speedometrics.info;

// Pitch and roll of one telemetry sample, in degrees.
public class PitchRoll {
	private float pitch, roll;

	public PitchRoll(float pitch, float roll) {
		this.pitch = pitch;
		this.roll = roll;
	}

	public float getPitch() { return pitch; }
	public float getRoll() { return roll; }
}
