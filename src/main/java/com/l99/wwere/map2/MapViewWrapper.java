/*
 * Wraps a mapabc MapView in a relative layout, with a my-location overlay, a map-mode switcher and
 * a goto button inflated on top, and one popup view pinned to a map coordinate. The mode switcher
 * moves between a collapsed state and an expanded one that shows the traffic button. The listeners
 * of the two scale animations set mIsExtend and mIsAnimation, and onClick reads them to pick the
 * next step and to ignore taps while an animation runs. setPopView must run before showPopView or
 * hidePopView, which both use mPopView.
 */
package com.l99.wwere.map2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.l99.activitiy.R;
import com.l99.wwere.common.Utils;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.MapController;
import com.mapabc.mapapi.MapView;
import com.mapabc.mapapi.MyLocationOverlay;
import com.mapabc.mapapi.Overlay;

import java.util.List;

public class MapViewWrapper extends RelativeLayout implements View.OnClickListener {
	protected Context mContext;
	public MapView mMapView; 
	public MapController mMapController;
	
	private Animation mAnimScaleIn;
	private Animation mAnimScaleOut;
	private Animation mAnimPopUp;
	private Animation mAnimPopDown;
	
	private View mMapMode;
	private Button btnMapNormal;
	private Button btnMapTraffic;
	private Button btnGoto;
	
	/**
	 * True while the mode switcher is expanded; only the end of the scale-out animation sets it
	 * and only the end of the scale-in animation clears it.
	 */
	private boolean mIsExtend = false;
	/**
	 * True from the start to the end of either mode animation; while set, taps on the mode buttons
	 * change nothing.
	 */
	private boolean mIsAnimation = false;
	
	private View mPopView;
	/**
	 * Upward shift of the popup in pixels; the constructor replaces this 39 with Utils.dip2px of
	 * 39.
	 */
	private int mOffsetY = 39;
	private MyLocationOverlay mOverlay;
	
	public MapViewWrapper(Context context) {
		this(context, null);
	}

	public MapViewWrapper(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
		
		mOffsetY = Utils.dip2px(mContext, 39);
		
		//initialize the animation
        mAnimScaleIn = AnimationUtils.loadAnimation(context, R.anim.anim_mapmode_in);
        mAnimScaleIn.setAnimationListener(anim_in_listener);
        
        mAnimScaleOut = AnimationUtils.loadAnimation(context, R.anim.anim_mapmode_out);
        mAnimScaleOut.setAnimationListener(anim_out_listener);
        
        mAnimPopUp = AnimationUtils.loadAnimation(context, R.anim.anim_map_popup);
        mAnimPopDown = AnimationUtils.loadAnimation(context, R.anim.anim_map_popdown);
        
		mMapView = new MapView(context, attributeSet);
		// Index 0 puts the map beneath the controls that initMapControll adds afterwards.
		addView(mMapView, 0);
		mMapView.setBuiltInZoomControls(true);

		List<Overlay> overlays = mMapView.getOverlays();
		mOverlay = new MyLocationOverlay(context,mMapView);
		// Location updates start here and stop in onDetachedFromWindow.
		mOverlay.enableMyLocation();
		overlays.add(mOverlay);

		mMapController = mMapView.getController();
		mMapController.setZoom(17);
		
		initMapControll(context);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// the map's screen is gone: my-location updates stop with it
		mOverlay.disableMyLocation();
		super.onDetachedFromWindow();
	}

	private void initMapControll(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mapcontrol = inflater.inflate(R.layout.layout_map_controll2, null);
		mMapMode = mapcontrol.findViewById(R.id.map_mode);
		
		btnMapNormal = (Button)mMapMode.findViewById(R.id.btnNormal);
		btnMapNormal.setOnClickListener(this);
		btnMapTraffic = (Button)mMapMode.findViewById(R.id.btnTraffic);
		btnMapTraffic.setOnClickListener(this);
		btnGoto = (Button)mapcontrol.findViewById(R.id.btnGoto);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The 15 passed to setMargins is in raw pixels, not dp.
		param.setMargins(0, 15, 0, 0);
        addView(mapcontrol, param);
	}
	
	public void setGotoListener(View.OnClickListener listener) {
		findViewById(R.id.btnGoto).setOnClickListener(listener);
	}
	
	public void setGotoVisibility(int visibility) {
		btnGoto.setVisibility(visibility);
	}
	
	public void setModeVisibility(int visibility) {
		mMapMode.setVisibility(visibility);
	}
	
	/**
	 * Adds the popup view to the map, anchored above the given coordinates.
	 * The view stays invisible until {@link #showPopView(GeoPoint)} is called.
	 */
	public void setPopView(View popView, String strLat, String strLng) {
		mPopView = popView;
		mPopView.setVisibility(View.INVISIBLE);
		// Coordinate strings that are not numbers throw NumberFormatException; the GeoPoint below
		// gets microdegrees, e.g. 0.5 becomes 500000.
		double lat = Double.valueOf(strLat); 
		double lng = Double.valueOf(strLng);
		MapView.LayoutParams params = new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				new GeoPoint((int)(lat * 1e6), (int)(lng * 1e6)), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Moves the popup mOffsetY pixels up from the point it is anchored to.
		params.y -= mOffsetY;
		mMapView.addView(mPopView, params);
	}
	
	public void showPopView(GeoPoint pt) {
		// Reuses the params built in setPopView, so only the anchor point changes and the upward
		// offset is kept.
		MapView.LayoutParams params = (MapView.LayoutParams) mPopView.getLayoutParams();
		params.point = pt;
		mMapView.updateViewLayout(mPopView, params);
		
		mPopView.setVisibility(View.VISIBLE);
		mPopView.startAnimation(mAnimPopUp);
	}
	
	public void hidePopView() {
		mPopView.setVisibility(View.INVISIBLE);
		mPopView.startAnimation(mAnimPopDown);
	}
	
	/**
	 * Runs on collapse: once the animation ends, the normal button gets its single-button
	 * background back and the traffic button is hidden.
	 */
	private Animation.AnimationListener anim_in_listener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			mIsExtend = false;
			mIsAnimation = false;
			btnMapNormal.setBackgroundResource(R.drawable.mapbtn_complete_selector);
			btnMapNormal.setPadding(4, 4, 4, 4);
			btnMapTraffic.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimation = true;
		}
	};

	/**
	 * Runs on expand: the split background and traffic button appear as the animation starts, but
	 * mIsExtend is set only when it ends.
	 */
	private Animation.AnimationListener anim_out_listener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation animation) {
			mIsExtend = true;
			mIsAnimation = false;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationStart(Animation animation) {
			mIsAnimation = true;
			btnMapNormal.setBackgroundResource(R.drawable.mapbtn_left_selector);
			btnMapTraffic.setVisibility(View.VISIBLE);
			btnMapNormal.setPadding(4, 4, 4, 4);
			btnMapTraffic.setPadding(4, 4, 4, 4);
		}
	};
	
	@Override
	public void onClick(View v) {
		// The normal button collapses the switcher and turns traffic off when expanded, and only
		// expands it when collapsed; the traffic button turns traffic on and collapses it.
		switch (v.getId()) {
		case R.id.btnNormal:
			if (!mIsAnimation) {
				if (mIsExtend) {
					mMapView.setTraffic(false);
					mMapMode.startAnimation(mAnimScaleIn);
					btnMapNormal.setText(R.string.map_normal);
				} else {
					mMapMode.startAnimation(mAnimScaleOut);
					btnMapNormal.setText(R.string.map_normal);
				}
			}
			break;
		case R.id.btnTraffic:
			if (!mIsAnimation) {
				mMapView.setTraffic(true);
				mMapMode.startAnimation(mAnimScaleIn);
				btnMapNormal.setText(R.string.map_traffic);
			}
			break;
		default:
			break;
		}
		// Redraws the map after every click, including taps ignored during an animation.
		mMapView.invalidate();
	}
}
