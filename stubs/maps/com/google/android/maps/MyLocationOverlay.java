// Stand-in for the Google Maps add-on library (com.google.android.maps), which the phone provides
// and which can't be had here. It draws no map and no location dot; it only records that it was
// enabled.
package com.google.android.maps;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean mEnabled;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		mEnabled = true;
		return true;
	}

	public boolean isMyLocationEnabled() {
		return mEnabled;
	}
}
