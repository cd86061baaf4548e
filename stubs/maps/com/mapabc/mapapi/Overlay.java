// Stand-in for the MapABC map library (com.mapabc.mapapi), a vendor jar which can't be had here. It
// draws no map; an Overlay is only something held in MapView.getOverlays().
package com.mapabc.mapapi;

public abstract class Overlay {
}
