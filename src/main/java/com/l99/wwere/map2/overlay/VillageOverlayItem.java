/*
 * Turns a village into a mapabc marker at its coordinates, titled with its name and described by
 * its full address.
 */
package com.l99.wwere.map2.overlay;

import com.l99.wwere.bussiness.bin.Village;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.OverlayItem;

public class VillageOverlayItem extends OverlayItem {
	
	private Village mVillage;

	public VillageOverlayItem(Village village) {
		
		// Degree strings become integer microdegrees, e.g. "0.5" gives 500000, with the int cast
		// dropping any fraction; non-numeric strings throw NumberFormatException.
		super(new GeoPoint((int) (Double.valueOf(village.getLat()) * 1e6), 
				(int) (Double.valueOf(village.getLng()) * 1e6)), 
				village.getName(), 
				village.getFullAddress());
		
		mVillage = village;
	}

	public Village getVillage() {
		return mVillage;
	}
}
