// Stand-in for the Google Maps add-on library (com.google.android.maps), which the phone provides
// and which can't be had here. It draws no map; an Overlay is only something held in
// MapView.getOverlays().
package com.google.android.maps;

public abstract class Overlay {
}
