// Stand-in for the Google Maps add-on library (com.google.android.maps), which the phone provides
// and which can't be had here. It draws no map; a MapActivity is a plain Activity.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
