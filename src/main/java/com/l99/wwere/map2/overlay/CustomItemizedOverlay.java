/*
 * The same marker list as the Google Maps overlay, built on the mapabc ItemizedOverlay instead.
 */
package com.l99.wwere.map2.overlay;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.OverlayItem;

import java.util.ArrayList;

/**
 * Plain markers (one marker image for all) kept in a list; the base overlay reads them through
 * size() and createItem().
 */
public class CustomItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	protected ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

	public CustomItemizedOverlay(BitmapDrawable defaultMarker, Context context) {
		// boundCenterBottom anchors the marker at its bottom centre on the point.
		super(boundCenterBottom(defaultMarker));
	}

	public void addOverlay(OverlayItem item) {
		// Items added to the list directly, without populate, are not shown.
		items.add(item);
		// populate() makes the overlay re-read size() and createItem().
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
