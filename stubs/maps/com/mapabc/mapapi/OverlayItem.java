// Stand-in for the MapABC map library (com.mapabc.mapapi), a vendor jar which can't be had here. It
// draws no map; an item is its point (nothing reads its title or snippet).
package com.mapabc.mapapi;

public class OverlayItem {
	private final GeoPoint mPoint;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
