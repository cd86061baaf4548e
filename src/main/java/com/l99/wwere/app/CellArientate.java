/*
 * Resolves the phone's current serving cell to a geographic position. getCellLocation reads the
 * cell and the operator code from the telephony service and fills a CellIDInfo. callGear turns
 * that into a JSON request, posts it over HTTPS to a web geolocation endpoint, and builds a
 * network-provider Location from the reply's "location" object. The whole round trip runs on the
 * caller's thread and blocks until the response is read or an exception is caught.
 */
package com.l99.wwere.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class CellArientate {

	private TelephonyManager mTelephonyMgr;

	public CellArientate(Context context) {
		mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public Location getCellLocation() {
		Location location = null;
		CellLocation c = mTelephonyMgr.getCellLocation();
		String strNetworkOperator = mTelephonyMgr.getNetworkOperator();
		// Both a current cell and a non-empty operator string are required; if either is missing,
		// no request is sent and null is returned.
		if ((c != null) && (strNetworkOperator != null) && (!"".equals(strNetworkOperator))) {
			CellIDInfo info = new CellIDInfo();
			// The operator string is country code then network code, e.g. "12345" gives "123" and
			// "45", "310260" gives "310" and "260". A string shorter than five characters throws here.
			info.mMobileCountryCode = strNetworkOperator.substring(0, 3);
			info.mMobileNetworkCode = strNetworkOperator.substring(3);
			// If the cell is neither GSM nor CDMA, the request is still sent with cell id and area
			// code left at 0 and the radio type left null.
			if (c instanceof GsmCellLocation) {
				GsmCellLocation gc = (GsmCellLocation) c;
				info.mCellId = gc.getCid();
				info.mLocationAreaCode = gc.getLac();
				info.mRadioType = "gsm";
			} else if (c instanceof CdmaCellLocation) {
				CdmaCellLocation cc = (CdmaCellLocation) c;
				// CDMA has no location area code, so the base station id fills the cell id slot
				// and the network id fills the area code slot.
				info.mCellId = cc.getBaseStationId();
				info.mLocationAreaCode = cc.getNetworkId();
				info.mRadioType = "cdma";
			}
			location = callGear(info);
		}
		return location;
	}
	
	private Location callGear(CellIDInfo cellinfo) {
		Location loc = null;
		if (cellinfo == null) return null;
		try {
			// The request body has top-level version, host and request_address fields plus a
			// cell_towers array holding exactly one tower object, whose keys come from CellIDInfo.
			JSONObject holder = new JSONObject();
			holder.put("version", "1.1.0");
			holder.put("host", "maps.google.com");
			holder.put("request_address", true);
			JSONArray array = new JSONArray();
			JSONObject data = new JSONObject();
			data.put(CellIDInfo.KEY_CID, cellinfo.mCellId);
			data.put(CellIDInfo.KEY_LAC, cellinfo.mLocationAreaCode);
			data.put(CellIDInfo.KEY_MCC, cellinfo.mMobileCountryCode);
			data.put(CellIDInfo.KEY_MNC, cellinfo.mMobileNetworkCode);
			data.put(CellIDInfo.KEY_RADIO, cellinfo.mRadioType);
			array.put(data);
			holder.put("cell_towers", array);

			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost("https://www.google.com/loc/json");
			post.setEntity(new StringEntity(holder.toString()));
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();

			// The whole response body is read line by line and joined without separators before
			// parsing.
			BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
			StringBuffer sb = new StringBuffer();
			String result = br.readLine();
			while (result != null) {
				sb.append(result);
				result = br.readLine();
			}

			System.out.println(sb.toString());
			JSONObject json = new JSONObject(sb.toString());
			if (json != null) {
				// The reply must contain a "location" object with latitude and longitude, read as
				// Double, and accuracy. Accuracy goes through toString and parseFloat, so an
				// integer such as 1200 or a decimal such as 1200.5 both parse.
				JSONObject j2 = json.getJSONObject("location");
				if (j2 != null) {
					loc = new Location(LocationManager.NETWORK_PROVIDER);
					loc.setLatitude((Double) j2.get("latitude"));
					loc.setLongitude((Double) j2.get("longitude"));
					loc.setAccuracy(Float.parseFloat(j2.get("accuracy").toString()));
					// The fix is stamped with the local clock at parse time, not with any time
					// from the reply.
					loc.setTime(System.currentTimeMillis());
				}
			}
		} catch (Exception e) {
			// Network, HTTP, JSON, cast and parse failures all end here; the method then returns
			// loc as it stood when the exception was thrown.
			e.printStackTrace();
		}
		return loc;
	}
	
}
