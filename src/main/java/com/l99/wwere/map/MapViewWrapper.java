/*
 * A RelativeLayout that lays a MapView, which shows the user's own location through an overlay,
 * under an inflated control bar with a map-mode switch and a goto button. The mode switch
 * collapses to one button and expands to three through two animations. Their listeners keep
 * mIsExtend and mIsAnimation in step, and onClick reads both. setPopView must run first to anchor
 * a pop-up view at a latitude and longitude; showPopView and hidePopView then move it and toggle
 * it.
 */
package com.l99.wwere.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.l99.activitiy.R;
import com.l99.wwere.common.Utils;
import com.l99.wwere.map.overlay.FixedMyLocationOverlay;

import java.util.List;

public class MapViewWrapper extends RelativeLayout implements OnClickListener {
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
	private Button btnMapSatellite;
	private Button btnGoto;
	private View mPopView;
	/**
	 * False until the expand animation ends; it decides whether a tap on the normal button expands
	 * or collapses the bar.
	 */
	private boolean mIsExtend = false;
	private boolean mIsAnimation = false;
	private int mOffsetY = 39;
	private FixedMyLocationOverlay mOverlay;

	private AnimationListener anim_in_listener = new AnimationListener() {

		public void onAnimationStart(Animation animation) {
			mIsAnimation = true;
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mIsExtend = false;
			mIsAnimation = false;
			btnMapNormal.setBackgroundResource(R.drawable.mapbtn_complete_selector);
			// setBackgroundResource resets a view's padding to that of the new drawable, so the
			// 4-pixel padding is applied again after each background change.
			btnMapNormal.setPadding(4, 4, 4, 4);
			btnMapTraffic.setVisibility(View.GONE);
			btnMapSatellite.setVisibility(View.GONE);
		}
	};

	private AnimationListener anim_out_listener = new AnimationListener() {

		public void onAnimationStart(Animation animation) {
			mIsAnimation = true;
			// The extra buttons are shown when expanding starts, so they are visible while the
			// animation plays; collapsing hides them only at its end.
			btnMapNormal.setBackgroundResource(R.drawable.mapbtn_left_selector);
			btnMapTraffic.setVisibility(View.VISIBLE);
			btnMapSatellite.setVisibility(View.VISIBLE);
			btnMapNormal.setPadding(4, 4, 4, 4);
			btnMapTraffic.setPadding(4, 4, 4, 4);
			btnMapSatellite.setPadding(4, 4, 4, 4);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			mIsExtend = true;
			mIsAnimation = false;
		}
	};

	public MapViewWrapper(Context context) {
		this(context, null);
	}

	public MapViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mOffsetY = Utils.dip2px(mContext, 39.f);

		// 窗口加载动画
		mAnimScaleIn = AnimationUtils.loadAnimation(context, R.anim.anim_mapmode_in);
		mAnimScaleIn.setAnimationListener(anim_in_listener);
		mAnimScaleOut = AnimationUtils.loadAnimation(context, R.anim.anim_mapmode_out);
		mAnimScaleOut.setAnimationListener(anim_out_listener);

		mAnimPopUp = AnimationUtils.loadAnimation(context, R.anim.anim_map_popup);
		mAnimPopDown = AnimationUtils.loadAnimation(context, R.anim.anim_map_popdown);

		// 建立地图
		mMapView = new MapView(context, attrs);
		// Index 0 puts the map beneath every later child, so the control bar added by
		// initMapControll draws over it.
		addView(mMapView, 0); // 初始化添加进框架底可见部分
		mMapView.setBuiltInZoomControls(true);
		// add own location overlay
		List<Overlay> overlays = mMapView.getOverlays();
		mOverlay = new FixedMyLocationOverlay(context, mMapView);
		mOverlay.enableMyLocation();
		overlays.add(mOverlay);

		mMapController = mMapView.getController();
		mMapController.setZoom(17); // default zoom
		initMapControll(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		// the map's screen is gone: my-location updates stop with it
		mOverlay.disableMyLocation();
		super.onDetachedFromWindow();
	}

	/**
	 * 加载额外的地图控制器，默认先生效
	 * 
	 * @param context
	 */
	private void initMapControll(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bar is inflated with no parent, so its root layout params are dropped and replaced
		// by the full-width, wrapped-height params with a 15-pixel top margin below.
		View mapcontrol = inflater.inflate(R.layout.layout_map_controll, null);
		mMapMode = mapcontrol.findViewById(R.id.map_mode);
		btnMapNormal = (Button) mMapMode.findViewById(R.id.btnNormal);
		btnMapNormal.setOnClickListener(this);
		btnMapTraffic = (Button) mMapMode.findViewById(R.id.btnTraffic);
		btnMapTraffic.setOnClickListener(this);
		btnMapSatellite = (Button) mMapMode.findViewById(R.id.btnSatellite);
		btnMapSatellite.setOnClickListener(this);
		btnGoto = (Button) mapcontrol.findViewById(R.id.btnGoto);
		LayoutParams param = new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		param.setMargins(0, 15, 0, 0);
		addView(mapcontrol, param);
	}

	/**
	 * 注册按钮事件
	 * 
	 * @param listener
	 */
	public void setGotoListener(OnClickListener listener) {
		findViewById(R.id.btnGoto).setOnClickListener(listener);
	}

	/**
	 * 控制按钮检索导航按钮
	 * 
	 * @param visibility
	 */
	public void setGotoVisibility(int visibility) {
		btnGoto.setVisibility(visibility);
	}

	/**
	 * 控制地图模式
	 * 
	 * @param visibility
	 */
	public void setModeVisibility(int visibility) {
		mMapMode.setVisibility(visibility);
	}

	/**
	 * 地图弹出层
	 * 
	 * @param popView
	 * @param strLat
	 * @param strLng
	 */
	public void setPopView(View popView, String strLat, String strLng) {
		mPopView = popView; // 获取弹出窗口View
		mPopView.setVisibility(View.INVISIBLE);

		// Decimal-degree strings are scaled by 1E6 and truncated to the integer microdegrees that
		// GeoPoint takes; "31.5" becomes 31500000. A null or non-numeric string throws from
		// Double.valueOf.
		double dLat = Double.valueOf(strLat) * 1E6;
		double dLng = Double.valueOf(strLng) * 1E6;
		MapView.LayoutParams params = new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, new GeoPoint(
				(int) dLat, (int) dLng), MapView.LayoutParams.BOTTOM_CENTER);
		// With BOTTOM_CENTER alignment the view's bottom edge sits on the point; subtracting
		// mOffsetY from y raises it that many pixels above the point.
		params.y -= mOffsetY;
		mMapView.addView(mPopView, params); // 并将其添加在地图上
	}

	public void showPopView(GeoPoint pt) {
		// Reuses the params from setPopView, so the mOffsetY lift is kept and only the anchor
		// point moves. Calling this before setPopView fails because mPopView is still null.
		MapView.LayoutParams params = (MapView.LayoutParams) mPopView.getLayoutParams();
		params.point = pt;
		mMapView.updateViewLayout(mPopView, params);
		mPopView.setVisibility(View.VISIBLE);
		mPopView.startAnimation(mAnimPopUp);
	}

	public void hidePopView() { // MapViewWrapper map是当前Activity中，MapView的包裹类
		mPopView.setVisibility(View.INVISIBLE);
		mPopView.startAnimation(mAnimPopDown);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNormal:

			// Taps are dropped while an animation runs, so a second tap cannot start an
			// overlapping expand or collapse.
			if (mIsAnimation == false) {
				if (mIsExtend) {
					// Collapsing from the normal button also clears the traffic and satellite
					// layers, returning to the plain map; expanding changes no layer.
					mMapView.setTraffic(false);
					mMapView.setSatellite(false);
					mMapMode.startAnimation(mAnimScaleIn);
					btnMapNormal.setText(R.string.map_normal);
				} else {
					mMapMode.startAnimation(mAnimScaleOut);
					btnMapNormal.setText(R.string.map_normal);
				}
			}
			break;
		case R.id.btnTraffic:
			if (mIsAnimation == false) {
				// Picking a mode sets its layer, clears the other one, collapses the bar and
				// labels the remaining button with that mode.
				mMapView.setTraffic(true);
				mMapView.setSatellite(false);
				mMapMode.startAnimation(mAnimScaleIn);
				btnMapNormal.setText(R.string.map_traffic);
			}
			break;
		case R.id.btnSatellite:
			if (mIsAnimation == false) {
				mMapView.setTraffic(false);
				mMapView.setSatellite(true);
				mMapMode.startAnimation(mAnimScaleIn);
				btnMapNormal.setText(R.string.map_satellite);
			}
			break;
		}
	}
}
