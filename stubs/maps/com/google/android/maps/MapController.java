// Stand-in for the Google Maps add-on library (com.google.android.maps), which the phone provides
// and which can't be had here. It draws no map; it sets the centre and zoom its MapView keeps.
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	/**
	 * Unlike the library, which clamps the level to 1 through 21, the level is stored and returned
	 * as given.
	 */
	public int setZoom(int zoomLevel) {
		mMapView.moveTo(mMapView.getMapCenter(), zoomLevel);
		return zoomLevel;
	}

	/** Moves the centre at once; there is no map to animate. */
	public void animateTo(GeoPoint point) {
		mMapView.moveTo(point, mMapView.getZoomLevel());
	}
}
