/*
 * Shows the signed-in user's nearby friends as markers on a map centred on the inherited
 * srcLat/srcLng position. onCreate wires one UserOverlay and one shared popup view into the
 * MapViewWrapper, centres the map and starts a NearByFriendTask. onLocationChanged re-centres the
 * map and restarts that task. The task fetches users off the UI thread and then, back on it,
 * rebuilds the overlay's markers. Focusing a marker fills the popup from that marker's user and
 * village, and tapping the popup or its goto button opens that user's profile using the user
 * stored in the view's tag.
 */
package com.l99.wwere.activity.friend;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseMapActivity2;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.widget.RemoteVillageView;
import com.l99.wwere.map2.MapViewWrapper;
import com.l99.wwere.map2.overlay.UserOverlay;
import com.l99.wwere.map2.overlay.UserOverlayItem;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.OverlayItem;

import java.io.InputStream;
import java.util.List;

public class Friend_Map_Activity2 extends BaseMapActivity2{
    
    private MapViewWrapper mMapViewWrapper;
    /**
     * The map view's overlay list, kept so onPostExecute can attach mUserOverlay to it once.
     */
    private List<Overlay> mOverlays;
    private UserOverlay mUserOverlay;    
    private View mPopView;
    /**
     * The fetch most recently started, kept so a newer location or onDestroy can cancel it while
     * it is still running.
     */
    private NearByFriendTask mTask;
    /**
     * Both branches do the same thing: the user comes from the clicked view's tag, so a focus
     * event must have set that tag first.
     */
    private View.OnClickListener click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.village_goto:
                User user = (User)v.getTag();
                User_Activity.gotoUser_Activity(Friend_Map_Activity2.this, null, user);
                break;

            default:
                user = (User)v.getTag();
                User_Activity.gotoUser_Activity(Friend_Map_Activity2.this, null, user);
                break;
            }
        }
    };
    
    /**
     * A null newFocus means no marker is focused, so the popup and goto control are hidden;
     * otherwise the popup is moved to the marker's point and refilled.
     */
    private ItemizedOverlay.OnFocusChangeListener overlay_fucus_listenr = new ItemizedOverlay.OnFocusChangeListener() {
        @Override
        public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
            if (null == newFocus) {
                mMapViewWrapper.hidePopView();
                mMapViewWrapper.setGotoVisibility(View.GONE);
            } else {
                mMapViewWrapper.showPopView(newFocus.getPoint());
                User user = ((UserOverlayItem)newFocus).getUser();
                Village village = ((UserOverlayItem)newFocus).getVillage();
                RemoteVillageView icon = (RemoteVillageView)mPopView.findViewById(R.id.village_icon_id);
                TextView name = (TextView)mPopView.findViewById(R.id.village_name_id);
                TextView address = (TextView)mPopView.findViewById(R.id.village_address_id);
                // Both the popup and its goto button carry the user, because click_listener reads
                // the tag from whichever of the two was clicked.
                mPopView.setTag(user);
                mPopView.findViewById(R.id.village_goto).setTag(user);
                
                name.setText(user.getName());
                address.setText(village.getFullAddress());
                // The default avatar is set and the local URI cleared before loading, so the
                // previously focused user's picture is not shown while the new one loads; the
                // remote URI is AVATAR_PATH joined directly to the avatar path, with no separator
                // added.
                icon.setImageResource(R.drawable.default_user_avatar);
                icon.setLocalURI(null);
                icon.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH, user.getAvatarPath()));
                
                icon.loadImage();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mapview_wrapper2);
        setTitle(R.string.title_search_nearby);
        
        mMapViewWrapper = (MapViewWrapper)findViewById(R.id.map_wrapper_id);
        mMapViewWrapper.setGotoVisibility(View.GONE);
        mOverlays = mMapViewWrapper.mMapView.getOverlays();
        
        mUserOverlay = new UserOverlay(getResources().getDrawable(R.drawable.map_single_point_user));
        mUserOverlay.setOnFocusChangeListener(overlay_fucus_listenr);
        
        mPopView = getLayoutInflater().inflate(R.layout.layout_map_popview, null);
        mMapViewWrapper.setPopView(mPopView, srcLat, srcLng);
        mPopView.setOnClickListener(click_listener);
        mPopView.findViewById(R.id.village_goto).setOnClickListener(click_listener);
        ((RemoteVillageView)mPopView.findViewById(R.id.village_icon_id)).setImageResource(R.drawable.default_user_avatar);
        
        // Degrees are scaled to the integer millionths of a degree that GeoPoint takes. For
        // example, "39.915" gives 39915000.0, and the int cast truncates any fraction. srcLat must
        // parse as a number, or Double.valueOf throws.
        double lat = Double.valueOf(srcLat) * 1e6;
        double lng = Double.valueOf(srcLng) * 1e6;
        mMapViewWrapper.mMapController.animateTo(new GeoPoint((int)lat, (int)lng));
        
        // The fetch starts last because its onPostExecute uses mUserOverlay and mOverlays, which
        // must already be set.
        mTask = new NearByFriendTask();
        mTask.execute(srcLat, srcLng);
    }
    
    private class NearByFriendTask extends AsyncTask<String, Void, List<User>>{
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected List<User> doInBackground(String... params) {
            Bundle bundle = new Bundle();

            bundle.putString("lat", app.getLat());
            bundle.putString("lng", app.getLng());
            bundle.putString("language", app.getLanguage());

            try {
                InputStream inputStream = HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_NEARBY, bundle, true,
                        app.getUserName(), app.getPassWord());
                return JsonUtils.createUsersByJsonData(inputStream);
            } catch (TownfilePurviewException e) {
                e.printStackTrace();
            } catch (TownfileUnknownException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(List<User> result) {
            // A null or empty result returns before the overlay is cleared, so a failed or empty
            // fetch keeps the previous markers on screen.
            if (result == null || result.isEmpty()) return;
            mUserOverlay.clearOverlayItem();
            mMapViewWrapper.mMapView.invalidate();
            for (User user : result) {
                Village village = user.getVillage();
                Log.d("Tracer", String.format("lat=%s, lng=%s", village.getLat(), village.getLng()));
                
                double lat;
                double lng;
                String strLat = village.getLat();
                String strLng = village.getLng();
                // Users whose village has a null or empty latitude or longitude are skipped; the
                // others are scaled to millionths of a degree as in onCreate.
                if (strLat != null && !"".equals(strLat)
                        && strLng != null  && !"".equals(strLng)) {
                    lat = Double.valueOf(strLat) * 1e6;
                    lng = Double.valueOf(strLng) * 1e6;
                    GeoPoint pt = new GeoPoint((int)lat, (int)lng);
                    UserOverlayItem item = new UserOverlayItem(user, pt);
                    mUserOverlay.addOverlayItem(item);
                }
            }
            // The same overlay instance is reused by every task, so it is added to the map only
            // the first time; later runs only replace its items.
            if (!mOverlays.contains(mUserOverlay)) {
                mOverlays.add(mUserOverlay);
                mMapViewWrapper.mMapView.invalidate();
            }
        }
    }

    @Override
    public void onLocationChanged(final String lat, final String lng)  {
        // The work is posted to the UI thread because it moves the map and starts an AsyncTask,
        // which must be executed from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                srcLat = lat;
                srcLng = lng;
                double dlat = Double.valueOf(srcLat) * 1e6;
                double dlng = Double.valueOf(srcLng) * 1e6;
                mMapViewWrapper.mMapController.animateTo(new GeoPoint((int)dlat, (int)dlng));
                
                // A still-running fetch is cancelled so that its older result does not reach
                // onPostExecute (a cancelled AsyncTask calls onCancelled instead) and overwrite
                // the markers for the new position.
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
        // A running fetch is cancelled so that its onPostExecute does not update the map after the
        // activity is destroyed.
        if(mTask != null && AsyncTask.Status.RUNNING == mTask.getStatus()){
            mTask.cancel(true);
        }
        super.onDestroy();
    }
}
