// Stand-in for the Google Maps add-on library (com.google.android.maps), which the phone provides
// and which can't be had here. It draws no map; an item is its point (nothing reads its title or snippet).
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
