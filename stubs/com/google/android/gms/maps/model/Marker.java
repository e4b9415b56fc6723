package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

// Stand-in for Google Maps' Marker: a marker kept by a GoogleMap stand-in, drawn nowhere.
public class Marker {

	private final GoogleMap map;
	private final LatLng position;
	private final String snippet;
	private BitmapDescriptor icon;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.getPosition();
		snippet = options.getSnippet();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/**
	 * With no adapter set on the map this shows nothing, whereas Google Maps falls back to its
	 * default title-and-snippet window.
	 */
	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void remove() {
		map.getMarkers().remove(this);
	}
}
