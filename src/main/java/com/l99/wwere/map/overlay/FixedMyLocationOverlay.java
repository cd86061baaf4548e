/*
 * Adds nothing to MyLocationOverlay; the constructor passes the context and map view straight
 * through.
 */
package com.l99.wwere.map.overlay;

import android.content.Context;

import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;

/**
 * The my-location overlay that MapViewWrapper puts on every map.
 */
public class FixedMyLocationOverlay extends MyLocationOverlay {

	public FixedMyLocationOverlay(Context context, MapView mapView) {
		super(context, mapView);
	}
}
