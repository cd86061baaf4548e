// Stand-in for the MapABC map library (com.mapabc.mapapi), a vendor jar which can't be had here. It
// draws no map and no location dot; enabling or disabling it changes nothing.
package com.mapabc.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean enableMyLocation() {
		return true;
	}

	public void disableMyLocation() {
	}
}
