/*
 * Callback for a new position given as latitude and longitude strings.
 */
package com.l99.wwere.interfaces;

public interface OnLocationChangedListener
{
	void onLocationChanged(String latitude, String longitude);
}
