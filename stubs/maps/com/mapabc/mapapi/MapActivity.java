// Stand-in for the MapABC map library (com.mapabc.mapapi), a vendor jar which can't be had here. It
// draws no map; a MapActivity is a plain Activity.
package com.mapabc.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
