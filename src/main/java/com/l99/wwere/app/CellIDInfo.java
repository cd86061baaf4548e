/*
 * Plain holder for one cell's identity that CellArientate fills from telephony data; the KEY
 * constants are the JSON field names each value is sent under.
 */
package com.l99.wwere.app;

class CellIDInfo {
	
    public static final String KEY_CID 		= "cell_id";
    public static final String KEY_LAC 		= "location_area_code";
    public static final String KEY_MCC 		= "mobile_country_code";
    public static final String KEY_MNC 		= "mobile_network_code";
    public static final String KEY_RADIO 	= "radio_type";

	public int 		mCellId;
	public int 		mLocationAreaCode;
	public String 	mMobileCountryCode;
	public String 	mMobileNetworkCode;
	public String 	mRadioType;
	
}
