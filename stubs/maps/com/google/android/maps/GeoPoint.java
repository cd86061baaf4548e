// Stand-in for the Google Maps add-on library (com.google.android.maps), which the phone provides
// and which can't be had here. It draws no map; this class is a point in integer microdegrees.
package com.google.android.maps;

public class GeoPoint {
	private final int mLatE6;
	private final int mLonE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		mLatE6 = latitudeE6;
		mLonE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return mLatE6;
	}

	public int getLongitudeE6() {
		return mLonE6;
	}
}
