/*
 * Background task that turns a latitude and longitude, given as two strings, into an Address. It
 * first asks a web geocoding service for JSON and parses the reply. Only when that yields nothing
 * does it ask the platform Geocoder for one result, then copies that result's joined address lines
 * into its extras under "address". The result may be null and reaches the subclass's handleAdress
 * on the UI thread.
 */
package com.l99.wwere.bussiness.trans;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;

import com.l99.wwere.bussiness.JsonUtils;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

/**
 * 获取地址任务类
 */
public abstract class AddressTask extends AsyncTask<String, Void, Address> {

	private static final String GEO_URL = "http://maps.google.cn/maps/geo";

	Context mContext;

	public AddressTask(Context context) {
		mContext = context;
	}

	@Override
	protected Address doInBackground(String... params) {

		Address address = null;
		try {
			String loc = Locale.getDefault().getLanguage();
			// 从谷歌获取地址
			Bundle args = new Bundle();
			// params[0] is the latitude and params[1] the longitude, sent together as "lat,lng",
			// for example "39.9,116.4".
			args.putString("q", params[0] + "," + params[1]);
			args.putString("output", "json");
			args.putString("hl", loc);
			InputStream response = HttpUtils.httpGetRequest(GEO_URL, args,
					false, null, null);
			address = JsonUtils.getGeocodeing(response);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed web lookup leaves address null, so the Geocoder fallback runs as when the
			// lookup finds no address.
		}

		// 从android自带库获取地址
		if (address == null) {
			try {
				Geocoder gc = new Geocoder(mContext, Locale.getDefault());
				// Double.valueOf throws on a non-numeric string; the catch below then leaves
				// address null.
				double geoLatitude = Double.valueOf(params[0]);
				double geoLongitude = Double.valueOf(params[1]);
				List<Address> address_list = gc.getFromLocation(geoLatitude, geoLongitude, 1);
				if (address_list != null && address_list.size() > 0) {
					address = address_list.get(0);
					if(address != null) {
						Bundle bundle = address.getExtras();
						if(bundle == null) {
							bundle = new Bundle();
						}
						StringBuilder text = new StringBuilder();
						// getMaxAddressLineIndex() is the last valid index, not a count
						int n = address.getMaxAddressLineIndex();
						for (int i = 0; i <= n; i++) {
							// Lines are joined with no separator, so the lines "A" and "B" give
							// "AB".
							text.append(address.getAddressLine(i));
						}
						bundle.putString("address", text.toString());
						address.setExtras(bundle);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return address;
	}

	@Override
	protected void onPostExecute(Address result) {
		handleAdress(result);
	}

	protected abstract void handleAdress(Address address);

}
