package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

// Stand-in for Google Maps' GoogleMap: keeps the markers, lines, camera and info window adapter it
// is given and draws no map; an opened info window is placed in the fragment's frame.
public class GoogleMap {

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter adapter;
	private ViewGroup container;

	GoogleMap() {
	}

	void setContainer(ViewGroup container) {
		this.container = container;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, options);
		markers.add(marker);
		return marker;
	}

	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	/** Removes every marker and line, as GoogleMap.clear() does. */
	public void clear() {
		markers.clear();
		polylines.clear();
	}

	/** The markers on the map, in the order added; Marker.remove() takes one out. */
	public List<Marker> getMarkers() {
		return markers;
	}

	public List<PolylineOptions> getPolylines() {
		return polylines;
	}

	public void moveCamera(CameraUpdate update) {
		camera = new CameraPosition(update.target != null ? update.target : camera.target,
				Float.isNaN(update.zoom) ? camera.zoom : update.zoom);
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		moveCamera(update);
		if (callback != null)
			callback.onFinish();
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	/** Called by Marker.showInfoWindow(): asks the adapter for the window and shows it. */
	public void showInfoWindow(Marker marker) {
		if (adapter == null)
			return;
		View window = adapter.getInfoWindow(marker);
		if (window == null)
			window = adapter.getInfoContents(marker);
		if (container == null || window == null)
			return;
		container.removeAllViews();
		if (window.getParent() instanceof ViewGroup)
			((ViewGroup) window.getParent()).removeView(window);
		container.addView(window);
	}
}
