/*
 * Wraps a user as a map marker, titled with the user's name and with the village name as snippet.
 */
package com.l99.wwere.map.overlay;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;

public class UserOverlayItem extends OverlayItem {
	
	private User mUser;

	public UserOverlayItem(User user , GeoPoint pt) {
		// A user whose getVillage returns null makes this line throw a NullPointerException.
		super(pt, user.getName(), user.getVillage().getName());
		mUser = user;
	}

	public User getUser() {
		return mUser;
	}
	
	public Village getVillage() {
		return mUser.getVillage();
	}
}
