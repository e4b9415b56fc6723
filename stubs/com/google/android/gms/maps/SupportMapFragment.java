package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Stand-in for Google Maps' SupportMapFragment: an empty frame (no map is rendered) that holds one
// GoogleMap and shows the map's open info window.
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		map.setContainer(frame);
		return frame;
	}

	public GoogleMap getMap() {
		return map;
	}
}
