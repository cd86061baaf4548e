/*
 * Holds user markers for a mapabc overlay in a list that the base class reads through size and
 * createItem.
 */
package com.l99.wwere.map2.overlay;

import android.graphics.drawable.Drawable;

import com.mapabc.mapapi.ItemizedOverlay;

import java.util.ArrayList;

public class UserOverlay extends ItemizedOverlay<UserOverlayItem> {	
	protected ArrayList<UserOverlayItem> items = new ArrayList<UserOverlayItem>();

	public UserOverlay(Drawable defaultMarker) {
		super(boundCenterBottom(defaultMarker));
	}
	
	public void addOverlayItem(UserOverlayItem item) {
		items.add(item);
		// populate has to follow every add so the base class picks up the new size and items.
		populate();
	}

	public void clearOverlayItem() {
		items.clear();
		populate();
	}
	
	@Override
	protected UserOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	} 
}
