/*
 * Shows nearby friends as markers on a map. On creation, and on every location change, it centres
 * the map on srcLat/srcLng and starts a NearByFriendTask, first cancelling one that is still
 * running. The task fetches users from the nearby-friends API and rebuilds mUserOverlay from their
 * village coordinates. Focusing a marker fills a shared pop-up with that user's name, address and
 * avatar and tags it with the User, which the click listener then opens in the user screen.
 */
package com.l99.wwere.activity.friend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseMapActivity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.widget.RemoteVillageView;
import com.l99.wwere.map.MapViewWrapper;
import com.l99.wwere.map.overlay.UserOverlay;
import com.l99.wwere.map.overlay.UserOverlayItem;

import java.io.InputStream;
import java.util.List;

public class Friend_Map_Activity extends BaseMapActivity{

	/**
	 * Only the latest task is kept; onLocationChanged and onDestroy cancel it while it runs.
	 */
	private NearByFriendTask mTask;
	
	private MapViewWrapper mMapViewWrapper;
	
	private List<Overlay> mOverlays;
	
	private UserOverlay mUserOverlay;
	
	private View mPopView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mapview_wrapper);
		
		setTitle(R.string.title_search_nearby);
		
		mMapViewWrapper = (MapViewWrapper) findViewById(R.id.map_wrapper_id);
		mMapViewWrapper.setGotoVisibility(View.GONE);
		
		mOverlays = mMapViewWrapper.mMapView.getOverlays();
		// One overlay holds all friend markers; it is added to the map's overlay list only after
		// the first non-empty result.
		mUserOverlay = new UserOverlay(getResources().getDrawable(R.drawable.map_single_point_user));
		
		mUserOverlay.setOnFocusChangeListener(overlay_fucus_listenr);
		
		// A single pop-up view is reused for every marker and refilled on each focus change.
		mPopView = this.getLayoutInflater().inflate(R.layout.layout_map_popview, null);
		mMapViewWrapper.setPopView(mPopView, srcLat, srcLng);
		
		mPopView.setOnClickListener(click_listener);
		mPopView.findViewById(R.id.village_goto).setOnClickListener(click_listener);
		RemoteVillageView icon = (RemoteVillageView) mPopView.findViewById(R.id.village_icon_id);
		icon.setImageResource(R.drawable.default_user_avatar);
		
		// GeoPoint takes integer microdegrees, so degrees are scaled by 1E6 and truncated; for
		// example, 39.9 becomes 39900000.
		double lat = Double.valueOf(srcLat)*1E6;
		double lng = Double.valueOf(srcLng)*1E6;
		mMapViewWrapper.mMapController.animateTo(new GeoPoint((int)lat, (int)lng));
		
		mTask = new NearByFriendTask();
		mTask.execute(srcLat, srcLng);
	}
	
	@Override
	public void onLocationChanged(final String lat, final String lng) {
		// The update runs on the UI thread because it moves the map and replaces the task field.
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				srcLat = lat;
				srcLng = lng;
				double dlat = Double.valueOf(srcLat)*1E6;
				double dlng = Double.valueOf(srcLng)*1E6;
				mMapViewWrapper.mMapController.animateTo(new GeoPoint((int)dlat, (int)dlng));
				
				// After a cancel the old task's onPostExecute does not run, so its result cannot
				// overwrite the markers for the new location.
				if(mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus()){
					mTask.cancel(true);
				}
				mTask = new NearByFriendTask();
				mTask.execute(srcLat, srcLng);
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Stops a running task so that its result is not applied to the map after the activity is
		// gone.
		if(mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus()){
			mTask.cancel(true);
		}
		super.onDestroy();
	}
	
	private ItemizedOverlay.OnFocusChangeListener overlay_fucus_listenr = new ItemizedOverlay.OnFocusChangeListener() {
		
		@Override
		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {
			if(newFocus == null){
				mMapViewWrapper.hidePopView();
				mMapViewWrapper.setGotoVisibility(View.GONE);
			}else{
				mMapViewWrapper.showPopView(newFocus.getPoint());
				User user = ((UserOverlayItem)newFocus).getUser();
				Village village = ((UserOverlayItem)newFocus).getVillage();
				RemoteVillageView icon = (RemoteVillageView) mPopView.findViewById(R.id.village_icon_id);
				TextView name = (TextView) mPopView.findViewById(R.id.village_name_id);
				TextView address = (TextView) mPopView.findViewById(R.id.village_address_id);

				// The tag is how click_listener learns which user to open.
				mPopView.setTag(user);
				mPopView.findViewById(R.id.village_goto).setTag(user);
				name.setText(user.getName());
				address.setText(village.getFullAddress());
				// The default avatar and a cleared local URI are set first, so the previous user's
				// picture is not shown while the new one loads from AVATAR_PATH followed by the
				// user's avatar path.
				icon.setImageResource(R.drawable.default_user_avatar);
				icon.setLocalURI(null);
				icon.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH, user.getAvatarPath()));
				icon.loadImage();
			}
		}
	};
	
	private class NearByFriendTask extends AsyncTask<String, Void, List<User>>{

		@Override
		protected void onPreExecute() {}
		
		@Override
		protected List<User> doInBackground(String... params) {
			// The request reads lat, lng and language from app, not from the task parameters.
			Bundle bundle = new Bundle();
			bundle.putString("lat", app.getLat());
			bundle.putString("lng", app.getLng());
			bundle.putString("language", app.getLanguage());
			
			try {
				InputStream inputStream = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_NEARBY, bundle, true, app.getUserName(), app.getPassWord());
				return JsonUtils.createUsersByJsonData(inputStream);
			} catch (TownfilePurviewException e) {
				e.printStackTrace();
			} catch (TownfileUnknownException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Any exception is printed and turned into null, which onPostExecute treats like an
			// empty list.
			return null;
		}
		
		@Override
		protected void onPostExecute(List<User> result) {
			// A null or empty result keeps the markers from the previous run on the map.
			if(result == null || result.isEmpty()){
				return;
			}

			mUserOverlay.clearOverlayItem();
			mMapViewWrapper.mMapView.invalidate();

			for(User user : result){
				Village village = user.getVillage();
				Log.d("NearbyMap", String.format("lat=%s, lng=%s", village.getLat(), village.getLng()));
				String strLat = village.getLat();
				String strLng = village.getLng();
				// Users without a known position are not shown on the map
				if(strLat == null || "".equals(strLat) 
						|| strLng == null || "".equals(strLng)){
					continue;
				}
				double lat = Double.valueOf(strLat)*1E6;
				double lng = Double.valueOf(strLng)*1E6;
				GeoPoint pt = new GeoPoint((int)lat, (int)lng);
				UserOverlayItem item = new UserOverlayItem(user, pt);
				mUserOverlay.addOverlayItem(item);
			}
			
			// The contains check keeps the overlay from being added twice on later runs.
			if(!mOverlays.contains(mUserOverlay)){
				mOverlays.add(mUserOverlay);
				mMapViewWrapper.mMapView.invalidate();
			}
		}
	}
	
	private View.OnClickListener click_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Both branches open the user screen for the User stored in the clicked view's tag;
			// until a marker has been focused, that tag is unset.
			switch (v.getId()) {
			case R.id.village_goto:{
				User user = (User) v.getTag();
				User_Activity.gotoUser_Activity(Friend_Map_Activity.this, null, user);
				break;
			}
			default:{
				User user = (User) v.getTag();
				User_Activity.gotoUser_Activity(Friend_Map_Activity.this, null, user);
				break;
			}
			}
		}
	};
}
