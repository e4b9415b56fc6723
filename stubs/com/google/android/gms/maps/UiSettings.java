package com.google.android.gms.maps;

// Stand-in for Google Maps' UiSettings: keeps the switches the app sets.
public class UiSettings {

	private boolean zoomControls = true;
	private boolean gestures = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		gestures = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControls;
	}

	public boolean isScrollGesturesEnabled() {
		return gestures;
	}
}
