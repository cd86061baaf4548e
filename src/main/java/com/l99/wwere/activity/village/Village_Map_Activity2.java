/*
 * Shows one village as a marker and centres on it, using the second map library's wrapper, layout
 * and overlay types, with the "local_name", "lat" and "lng" extras. Each location update is stored
 * in the inherited srcLat/srcLng and recentres the map on the user. The goto button routes from
 * that fix to the village. Decimal-degree strings are scaled to microdegree GeoPoints.
 */
package com.l99.wwere.activity.village;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseMapActivity2;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.map2.MapViewWrapper;
import com.l99.wwere.map2.overlay.CustomItemizedOverlay;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.OverlayItem;

import java.util.List;

public class Village_Map_Activity2 extends BaseMapActivity2 implements View.OnClickListener{

	private MapViewWrapper mMapViewWrapper;
	private String tarLat;
	private String tarLng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mapview_wrapper2);
		
		Bundle bundle = this.getIntent().getExtras();
		
		String villagname = bundle.getString("local_name");
		setTitle(villagname);
		
		mMapViewWrapper = (MapViewWrapper) findViewById(R.id.map_wrapper_id);
		// Clicks on the wrapper's goto button arrive in onClick.
		mMapViewWrapper.setGotoListener(this);
		List<Overlay> mapOverList = mMapViewWrapper.mMapView.getOverlays();
		
		// These are kept in their received string form for the route call.
		tarLat = bundle.getString("lat");
		tarLng = bundle.getString("lng");
		
		// Scaled by 1E6 and truncated by the cast; "116.4" gives 116400000. Each extra must parse
		// as a decimal.
		double lat = Double.valueOf(tarLat)*1E6;
		double lng = Double.valueOf(tarLng)*1E6;
		GeoPoint Village_place = new GeoPoint((int)lat,(int)lng);
		
		BitmapDrawable bmGeo = (BitmapDrawable) getResources().getDrawable(R.drawable.map_single_point_village);
		CustomItemizedOverlay eventOverlay = new CustomItemizedOverlay(bmGeo,this);
		OverlayItem overlayItem = new OverlayItem(Village_place, villagname, villagname);
		eventOverlay.addOverlay(overlayItem);
		mapOverList.add(eventOverlay);
		mMapViewWrapper.mMapController.animateTo(Village_place);
	}

	@Override
	public void onClick(View v) {
		// Uses the fix last stored by onLocationChanged as the start point.
		ShareUtils.showTraficLine(this,srcLat, srcLng, tarLat, tarLng);
	}

	@Override
	public void onLocationChanged(final String lat, final String lng) {
		// The stored fix and the camera move are applied on the UI thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				srcLat = lat;
				srcLng = lng;
				// Converts the user's fix the same way and moves the view to it.
				double u_lat = Double.valueOf(srcLat)*1E6;
				double u_lng = Double.valueOf(srcLng)*1E6;
				mMapViewWrapper.mMapController.animateTo(new GeoPoint((int)u_lat,(int)u_lng));
			}
		});
	   
	}

}
