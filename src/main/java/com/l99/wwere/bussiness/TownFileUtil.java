/*
 * Static helpers with no shared state; each call builds everything it needs.
 */
package com.l99.wwere.bussiness;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Display helpers for the model beans and adapters: moments (milliseconds since the epoch, as
 * Date.parse gives them) formatted for a label, and the distance between two coordinates.
 */
public class TownFileUtil {

	/**
	 * Mean earth radius in metres.
	 */
	private static final double EARTH_RADIUS = 6371000.0;

	/**
	 * Date and time of day in the device's time zone, e.g. "2012-05-01 12:00".
	 */
	public static String getDisplayTime(long time) {
		// A new SimpleDateFormat is built on every call, since its instances must not be shared
		// between threads and none is kept here.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time));
	}

	/**
	 * The date alone, e.g. "2012-05-01"; it follows the medal_time label on the medal page.
	 */
	public static String getDisplayTime2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/**
	 * Great-circle (haversine) distance in metres between two points given in degrees.
	 */
	public static double getDistanceOfMeter(double lat1, double lng1, double lat2, double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double sinHalfLat = Math.sin((radLat2 - radLat1) / 2);
		double sinHalfLng = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = sinHalfLat * sinHalfLat + Math.cos(radLat1) * Math.cos(radLat2) * sinHalfLng * sinHalfLng;
		// Clamping keeps asin's argument at most 1, a bound that rounding could push past for
		// points on nearly opposite sides of the earth. Example: (0,0) to (1,0) gives h =
		// sin²(0.5°) and a result of 2·6371000 times 0.5° in radians, about 111195 m.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1.0, Math.sqrt(h)));
	}
}
