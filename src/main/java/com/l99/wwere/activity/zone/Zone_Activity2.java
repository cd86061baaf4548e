/*
 * Shows nearby villages for the chosen category in one of three views that share a single
 * container: a list, a map with a popup for the focused marker, and a cover flow. onCreate starts
 * a categories request whose result fills a wrapping Gallery. Selecting a category, pressing
 * refresh or a location change all lead to refreshUI, which cancels any running RefreshTask and
 * starts a new one. That task's result rebuilds the list adapter, the cover flow adapter and the
 * map overlay from the one shared mVillages list. An ArientateTask separately turns the current
 * position into an address line, and mOpenedVillage lets a like change reported by an opened
 * village page be applied to the same object.
 */
package com.l99.wwere.activity.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseMapActivity2;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.adapter.CoverFlowAdapter;
import com.l99.wwere.adapter.FilterAdapter;
import com.l99.wwere.adapter.VillageAdapter;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Categories;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.bussiness.trans.AddressTask;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.animation.Rotate3dAnimation;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;
import com.l99.wwere.common.widget.CoverFlow;
import com.l99.wwere.common.widget.RemoteVillageView;
import com.l99.wwere.map2.MapViewWrapper;
import com.l99.wwere.map2.overlay.VillageOverlay;
import com.l99.wwere.map2.overlay.VillageOverlayItem;
import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.ItemizedOverlay;
import com.mapabc.mapapi.Overlay;
import com.mapabc.mapapi.OverlayItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A map activity; app, srcLat and srcLng are not declared here, so they come from
 * BaseMapActivity2.
 */
public class Zone_Activity2 extends BaseMapActivity2 {

	/**
	 * The frame holding the list root, map wrapper and cover flow; the 3D rotation animates this
	 * frame, so all three views turn together.
	 */
	private ViewGroup mContainer;
	private View mVillageListRoot;
	private CoverFlow mCoverFlow;
	private MapViewWrapper mMapViewWrapper;
	private TextView mAddressView;

	protected LoadingView mLoading;
	protected LoadRefreshView mLoadRefresh;

	// listview && coverflow
	private ListView mVillageListView;
	/**
	 * Villages from the latest non-empty load. It is null before the first load and again from a
	 * refresh's onPreExecute until a non-empty result arrives. The list, cover flow, overlay and
	 * click handlers all read it.
	 */
	private ArrayList<Village> mVillages;
	private Village mOpenedVillage; // the village whose page was opened last
	private VillageAdapter mVillageAdapter;
	private CoverFlowAdapter mCoverFlowAdapter;

	private VillageOverlay mVillageOverlay;
	private View mPopView;
	private Gallery mGallery;
	/**
	 * Categories from the last successful CategoriesTask; null until then. The gallery listener
	 * and the return button divide by its size, so they need it loaded.
	 */
	private List<Categories> mCategories;
	private CategoriesTask mCategoriesTask;
	// a failed category load is tried again after this many milliseconds, while the screen lives
	private static final int CATEGORIES_RETRY_DELAY = 10 * 1000;
	/**
	 * Posted again by CategoriesTask after a failure and removed in onDestroy; each run builds a
	 * new task because an AsyncTask instance can execute only once.
	 */
	private Runnable mLoadCategories = new Runnable() {
		public void run() {
			mCategoriesTask = new CategoriesTask();
			mCategoriesTask.execute();
		}
	};
	private RefreshTask mRefreshTask;
	private ArientateTask mArientateTask;
	/**
	 * mMode already holds the target mode while a rotation runs, because applyRotation sets it
	 * before the first half starts.
	 */
	private final int MODE_LIST = 0, MODE_MAP = 1, MODE_3D = 2;
	private int mMode = MODE_LIST;
	private View mModeView;

	private ImageView mReturn;

	/**
	 * Coordinates of the village focused on the map, null until the first focus;
	 * goto_click_listener does nothing while either is null.
	 */
	private String tarLat;
	private String tarLng;

	// village category id, 0 is the root
	private int mVillageCat = 0;

	/**
	 * On losing focus it hides the popup and the goto button. On a new focus it shows the popup at
	 * the item's point and fills it from the item's village. The category icon URL is
	 * VILLAGE_CATIMG_PATH joined with the village's image name. The village is tagged on the popup
	 * and its goto button so view_click_listener can open it.
	 */
	private ItemizedOverlay.OnFocusChangeListener overlay_fucus_listenr = new ItemizedOverlay.OnFocusChangeListener() {

		@Override
		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {
			if (null == newFocus) {
				if (mPopView.getVisibility() == View.VISIBLE) {
					mMapViewWrapper.hidePopView();
				}
				mMapViewWrapper.setGotoVisibility(View.INVISIBLE);
			} else {
				mMapViewWrapper.showPopView(newFocus.getPoint());
				VillageOverlayItem item = (VillageOverlayItem) newFocus;
				Village village = item.getVillage();

				tarLat = village.getLat();
				tarLng = village.getLng();

				RemoteVillageView icon = (RemoteVillageView) mPopView
						.findViewById(R.id.village_icon_id);
				TextView name = (TextView) mPopView
						.findViewById(R.id.village_name_id);
				TextView address = (TextView) mPopView
						.findViewById(R.id.village_address_id);
				mPopView.findViewById(R.id.village_goto).setTag(village);
				mPopView.setTag(village);

				name.setText(village.getName());
				address.setText(village.getFullAddress());
				icon.setLocalURI(null);
				icon.setRemoteURI(String.format("%s%s",
						TownFilePath.VILLAGE_CATIMG_PATH,
						village.getCatImage()));
				icon.loadImage();

				mMapViewWrapper.setGotoVisibility(View.VISIBLE);
				mMapViewWrapper.setGotoListener(goto_click_listener);
			}
		}
	};
	private AdapterView.OnItemSelectedListener category_click_listener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The gallery is started near Integer.MAX_VALUE / 2, so positions are huge and are
			// folded back with modulo. With 4 categories the start position is 1073741819, and
			// 1073741819 % 4 = 3, the last entry.
			int index = position % mCategories.size();
			Categories cat = mCategories.get(index);
			int newcat = cat.getCatID();
			Log.d("Seker", String.format("mVillageCat=%d, newcat=%d", mVillageCat, newcat));
			// Reloads only when the category really changes, or when no villages are held (first
			// load, or a load still running or empty).
			if (mVillageCat != newcat
					|| null == mVillages) {

				setSubTitle(cat.getCatName());

				// refresh
				mVillageCat = newcat;

				Log.d("Seker", String.format("Gallery.OnItemSelectedListener call refreshUI(mVillageCat=%d)", mVillageCat));
				refreshUI(mVillageCat, mLoading, null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};
	/**
	 * The refresh header reloads the villages, showing both loading views, and looks up the
	 * address again.
	 */
	private OnClickListener refresh_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("Seker", String.format("Refresh.OnClickListener() call refreshUI(mVillageCat=%d)", mVillageCat));
			refreshUI(mVillageCat, mLoading, mLoadRefresh);
			refreshLocation(app.getLat(), app.getLng());
		}
	};
	/**
	 * One listener for every clickable view, dispatched by id.
	 */
	private OnClickListener view_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final int viewId = v.getId();
			switch (viewId) {
			case R.id.search:
				onSearchRequested();
				break;
			case R.id.mode_list: {
				applyRotation(MODE_LIST, 0, 90);
				break;
			}
			case R.id.mode_map: {
				applyRotation(MODE_MAP, 0, 90);
				break;
			}
			case R.id.mode_3d: {
				applyRotation(MODE_3D, 0, 90);
				break;
			}
			// Toggles the mode menu, playing the matching in or out animation before changing its
			// visibility.
			case R.id.mode:
				switch (mModeView.getVisibility()) {
				case View.VISIBLE:
					mModeView.startAnimation(mAnimaModeOut);
					mModeView.setVisibility(View.GONE);
					break;
				case View.GONE:
					mModeView.startAnimation(mAnimaModeIn);
					mModeView.setVisibility(View.VISIBLE);
					break;
				}
				break;
			case R.id.village_item_add: {
				Intent intent = new Intent(Zone_Activity2.this,
						Zone_Create_Activity.class);
				startActivity(intent);
				break;
			}
			// Jumps the gallery back to the same middle position set after categories load. The
			// selection listener then reloads if the category differs. This button is only wired
			// while a non-root category is shown.
			case R.id.village_item_return: {
				mGallery.setSelection(Integer.MAX_VALUE / 2 / mCategories.size()
						* mCategories.size() - 1);
				break;
			}
			case R.id.village_goto: {
				Village village = (Village) v.getTag();
				// The assignment inside the call records the village so onActivityResult can
				// update it later.
				Village_Activity.gotoVillage_Activity(Zone_Activity2.this,
						null, mOpenedVillage = village);
				break;
			}
			// Of the views given this listener, only the map popup itself has no id case, so it
			// lands here and opens its tagged village.
			default: {
				Village village = (Village) v.getTag();
				Village_Activity.gotoVillage_Activity(Zone_Activity2.this,
						null, mOpenedVillage = village);
				break;
			}
			}
		}
	};
	/**
	 * Asks for a route from the base activity's srcLat/srcLng to the focused village.
	 */
	private OnClickListener goto_click_listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d("Seker", "goto_click_listener");
			if (null == tarLat || null == tarLng) {
				return;
			}
			ShareUtils.showTraficLine(Zone_Activity2.this, srcLat, srcLng,
					tarLat, tarLng);
		}
	};
	/**
	 * The first half ends with the container edge-on at 90 degrees. Posting SwapViews starts the
	 * second half on a later pass of the message loop rather than inside this callback.
	 */
	private final AnimationListener prevHalf3DListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mContainer.post(new SwapViews());
		}
	};
	/**
	 * The second half begins edge-on at 270 degrees, so the views are swapped in onAnimationStart
	 * where the change cannot be seen.
	 */
	private final AnimationListener nextHalf3DListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			switch (mMode) {
			case MODE_LIST:
				mVillageListRoot.setVisibility(View.VISIBLE);
				mMapViewWrapper.setVisibility(View.INVISIBLE);
				mCoverFlow.setVisibility(View.INVISIBLE);
				mContainer.bringChildToFront(mVillageListRoot);
				break;
			case MODE_MAP:
				mVillageListRoot.setVisibility(View.INVISIBLE);
				mMapViewWrapper.setVisibility(View.VISIBLE);
				mCoverFlow.setVisibility(View.INVISIBLE);
				mContainer.bringChildToFront(mMapViewWrapper);
				break;
			case MODE_3D:
				mVillageListRoot.setVisibility(View.INVISIBLE);
				mMapViewWrapper.setVisibility(View.INVISIBLE);
				mCoverFlow.setVisibility(View.VISIBLE);
				mContainer.bringChildToFront(mCoverFlow);
				break;
			default:
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			switch (mMode) {
			case MODE_LIST:
				break;
			case MODE_MAP:
				mContainer.bringChildToFront(mMapViewWrapper);
				// Coordinates are decimal-degree strings turned into micro-degrees, so "31.5"
				// becomes 31500000.
				mMapViewWrapper.mMapController.animateTo(new GeoPoint(
						(int) (Double.valueOf(app.getLat()) * 1E6),
						(int) (Double.valueOf(app.getLng()) * 1E6)));
				break;
			case MODE_3D:
				break;
			default:
				break;
			}
		}
	};
	private AnimationSet mAnimaModeIn;
	private AnimationSet mAnimaModeOut;

	/**
	 * The second half turns from 270 to 360 degrees and slows down. It uses the same depth of 310
	 * as the first half, so the two halves join.
	 */
	private final class SwapViews implements Runnable {

		@Override
		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);

			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(nextHalf3DListener);

			mContainer.startAnimation(rotation);
		}
	}

	/**
	 * Placeholder with no rows, so the list shows only its refresh header until villages arrive.
	 */
	private BaseAdapter mEmptyAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	};
	/**
	 * Indexes by id rather than position, because position counts the refresh header at 0. This
	 * needs VillageAdapter's item ids to be indexes into mVillages.
	 */
	private AdapterView.OnItemClickListener listview_item_click = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Village village = mVillages
					.get((int) id);
			Village_Activity.gotoVillage_Activity(
					Zone_Activity2.this, null, mOpenedVillage = village);
		}
	};
	/**
	 * Cover flow ids run far past the list size because the view is started mid-range, so they are
	 * folded with modulo.
	 */
	private AdapterView.OnItemClickListener coverflow_item_click = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Village village = mVillages
					.get((int) id % mVillages.size());
			Village_Activity.gotoVillage_Activity(
					Zone_Activity2.this, null, mOpenedVillage = village);
		}
	};

	/**
	 * Always closes the mode menu, and returns early when the mode is unchanged. The first half
	 * turns from 0 to 90 degrees and speeds up. The second half is started from
	 * prevHalf3DListener.
	 */
	private void applyRotation(int mode, float fromDegrees, float endDegrees) {
		mModeView.startAnimation(mAnimaModeOut);
		mModeView.setVisibility(View.GONE);
		if (mMode == mode) {
			return;
		}
		mMode = mode;

		// Find the center of the container
		final float centerX = mContainer.getWidth() / 2.0f;
		final float centerY = mContainer.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees,
				endDegrees, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(prevHalf3DListener);

		mContainer.startAnimation(rotation);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(null);
		setContentView(R.layout.layout_zone2);

		setSubTitle(getString(R.string.title_round_village));
		// Init Gallery
		mGallery = (Gallery) findViewById(R.id.category_id);
		mGallery.setSelected(true);
		// With callbacks off during a fling, onItemSelected fires once when the fling settles.
		// Without this, every category passed would start a reload.
		mGallery.setCallbackDuringFling(false);
		mGallery.setOnItemSelectedListener(category_click_listener);
		// Runs on the UI thread to start the first categories request.
		mLoadCategories.run();

		initUI();
	}

	private void initUI() {
		mLoading = (LoadingView) findViewById(R.id.loading);
		mModeView = findViewById(R.id.mode_menu);
		mModeView.findViewById(R.id.mode_list).setOnClickListener(
				view_click_listener);
		mModeView.findViewById(R.id.mode_map).setOnClickListener(
				view_click_listener);
		mModeView.findViewById(R.id.mode_3d).setOnClickListener(
				view_click_listener);
		mAnimaModeIn = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.anim_mode_in);
		mAnimaModeOut = (AnimationSet) AnimationUtils.loadAnimation(this,
				R.anim.anim_mode_out);
		mContainer = (ViewGroup) findViewById(R.id.container);
		// Keeps drawing caches during animation so the rotating container redraws from cached
		// images.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		mVillageListRoot = mContainer.findViewById(R.id.container_list);
		mCoverFlow = (CoverFlow) mContainer.findViewById(R.id.coverflow);
		// Only the list root stays visible at first, matching the starting MODE_LIST.
		mCoverFlow.setVisibility(View.INVISIBLE);
		mMapViewWrapper = (MapViewWrapper) mContainer
				.findViewById(R.id.map_wrapper_id);
		mMapViewWrapper.setVisibility(View.INVISIBLE);
		mMapViewWrapper.setGotoVisibility(View.GONE);
		mMapViewWrapper.setGotoListener(goto_click_listener);
		// The popup is inflated once and refilled on each focus change.
		mPopView = getLayoutInflater().inflate(R.layout.layout_map_popview,
				null);
		mMapViewWrapper.setPopView(mPopView, srcLat, srcLng);
		mPopView.setOnClickListener(view_click_listener);
		mPopView.findViewById(R.id.village_goto).setOnClickListener(
				view_click_listener);
		mVillageOverlay = new VillageOverlay(getResources().getDrawable(
				R.drawable.map_single_point_village));
		mVillageOverlay.setOnFocusChangeListener(overlay_fucus_listenr);

		mVillageListView = (ListView) findViewById(R.id.listview);
		mVillageListView.setDividerHeight(10);
		mVillageListView.setAnimationCacheEnabled(true);

		mLoadRefresh = new LoadRefreshView(this);
		mLoadRefresh.findViewById(R.id.wait_id).setOnClickListener(
				refresh_click_listener);
		// The refresh header is not selectable; its wait_id child triggers a reload.
		mVillageListView.addHeaderView(mLoadRefresh, null, false);

		// empty adapter until the villages are loaded
		mVillageListView.setAdapter(mEmptyAdapter);
		mVillageListView.setSelection(0);

		// address
		mAddressView = (TextView) findViewById(R.id.bottom_id);

		findViewById(R.id.village_item_add).setOnClickListener(
				view_click_listener);
		mReturn = (ImageView) findViewById(R.id.village_item_return);
		View search_button = findViewById(R.id.search);
		search_button.setOnClickListener(view_click_listener);
		search_button.setVisibility(View.VISIBLE);
		View mode_button = findViewById(R.id.mode);
		mode_button.setVisibility(View.VISIBLE);
		mode_button.setOnClickListener(view_click_listener);

		ViewFlipper mFlipper = (ViewFlipper) findViewById(R.id.flipper);
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.anim_bottom_to_top));

		Log.d("Seker", String.format("initUI() call refreshUI(mVillageCat=%d)", mVillageCat));
		// The first load uses category 0, the root, before any gallery selection.
		refreshUI(mVillageCat, mLoading, null);
		refreshLocation(app.getLat(), app.getLng());
	}

	@Override
	public void onLocationChanged(final String lat, final String lng) {
		// refreshUI and refreshLocation touch views, so the location callback is moved onto the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.d("Seker", String.format("onLocationChanged() call refreshUI(mVillageCat=%d)", mVillageCat));
				refreshUI(mVillageCat, mLoading, null);
				refreshLocation(lat, lng);
			}
		});
	}

	/**
	 * A map popup left over from the old data is hidden first. The return button is set for the
	 * category, and the request asks for 50 villages of catId.
	 */
	private void refreshUI(final Integer catId, LoadingView loading,
			LoadRefreshView loadrefresh) {
		if (MODE_MAP == mMode) {
			if (mPopView.getVisibility() == View.VISIBLE) {
				mMapViewWrapper.hidePopView();
			}
			mMapViewWrapper.setGotoVisibility(View.GONE);
		}

		Bundle bundle = new Bundle();
		// At the root category the return button shows its first image and ignores clicks.
		if (catId.intValue() == 0) {
			mReturn.setImageResource(R.drawable.village_item_return1);
			mReturn.setOnClickListener(null);
		} else {
			mReturn.setImageResource(R.drawable.village_item_return2);
			mReturn.setOnClickListener(view_click_listener);
		}

		bundle.putString("cat_id", catId.toString());
		bundle.putString("count", "50");

		// A running request is cancelled and dropped, so only the newest one keeps the field.
		if (null != mRefreshTask
				&& AsyncTask.Status.RUNNING == mRefreshTask.getStatus()) {
			mRefreshTask.cancel(true);
			mRefreshTask = null;
		}

		switch (mMode) {
		case MODE_LIST:
			break;
		case MODE_MAP:
			// In map mode no LoadingView is passed, so no loading view is handed over the map.
			loading = null;
			break;
		case MODE_3D:
			break;
		}

		mRefreshTask = new RefreshTask(this, TownFileType.ZONE_NEARBY, bundle,
				loading, loadrefresh);
		mRefreshTask.execute();
	}

	private void refreshLocation(final String lat, final String lng) {
		// "0","0" is treated as no position yet, and the address lookup is skipped.
		if ("0".equals(lat) && "0".equals(lng)) {
			return;
		}
		Log.d("Seker", String.format("new ArientateTask(lat=%s, lng=%s)", lat, lng));
		if (null != mArientateTask
				&& AsyncTask.Status.RUNNING == mArientateTask.getStatus()) {
			mArientateTask.cancel(true);
		}
		// The constructor shows the waiting text at once, before the lookup runs.
		mArientateTask = new ArientateTask(this, mAddressView);
		mArientateTask.execute(app.getLat(), app.getLng());
	}

	/**
	 * Loads ZONE_NEARBY villages through ObjectListTask with the given parameters and loading
	 * views, then hands the list to handleResult.
	 */
	private class RefreshTask extends ObjectListTask {

		public RefreshTask(Context context, int pageType, Bundle params,
				LoadingView loading, LoadRefreshView loadrefresh) {
			super(context, pageType, params, loading, loadrefresh);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Emptying the shared list and notifying both adapters blanks the list and cover flow
			// while loading. It also leaves mVillages null, so the category listener will reload.
			// The adapters exist here because they are created whenever mVillages becomes
			// non-empty.
			if (null != mVillages && !mVillages.isEmpty()) {
				mVillages.clear();
				mVillages = null;
				mVillageAdapter.notifyDataSetChanged();
				mCoverFlowAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void handleResult(List<?> objects) {
			// Markers are cleared on every result, empty ones too, so old villages never stay on
			// the map.
			mVillageOverlay.clearOverlayItem();
			mMapViewWrapper.mMapView.invalidate();

			// On no result mVillages stays as onPreExecute left it, and the views keep adapters
			// over the emptied list.
			if (objects == null || objects.isEmpty()) {
				return;
			}

			mVillages = (ArrayList<Village>) objects;
			// list
			mVillageAdapter = new VillageAdapter(Zone_Activity2.this,
					mVillages);
			mVillageListView.setAdapter(mVillageAdapter);
			mVillageListView.setOnItemClickListener(listview_item_click);
			// Position 0 is the refresh header, so 1 is the first village.
			mVillageListView.setSelection(1);
			mVillageListView.setSelected(true);

			// coverflow
			mCoverFlowAdapter = new CoverFlowAdapter(Zone_Activity2.this,
					mVillages);
			mCoverFlow.setAdapter(mCoverFlowAdapter);
			mCoverFlow.setOnItemClickListener(coverflow_item_click);
			// Starts the cover flow mid-range on a multiple of the size, so it can scroll both
			// ways and opens on the first village. With 3 villages this is 1073741823, and
			// 1073741823 % 3 = 0.
			mCoverFlow.setSelection(Integer.MAX_VALUE / 2 / mVillages.size()
					* mVillages.size());

			for (Village info : mVillages) {
				mVillageOverlay.addOverlayItem(new VillageOverlayItem(info));
			}

			List<Overlay> mOverlays = mMapViewWrapper.mMapView.getOverlays();
			// The overlay object is reused, so it is added to the map only once.
			if (!mOverlays.contains(mVillageOverlay)) {
				mOverlays.add(mVillageOverlay);
				mMapViewWrapper.mMapView.invalidate();
			}
		}
	}

	/**
	 * Shows the reverse-geocoded address of the current position in the given text view.
	 */
	private class ArientateTask extends AddressTask {

		private TextView mAddressText;

		public ArientateTask(Context context, TextView address) {
			super(context);
			mAddressText = address;
			mAddressText.setText(R.string.orientate_wait);
		}

		@Override
		protected void handleAdress(Address address) {
			if (null != address) {
				// Only the "address" extra is used; a missing address, null text or blank text all
				// show the error string.
				String fullAddress = address.getExtras().getString("address");
				if (null != fullAddress && !"".equals(fullAddress.trim())) {
					mAddressText.setText(fullAddress.trim());
					return;
				}
			}
			mAddressText.setText(R.string.error_orientate);
		}
	}

	/**
	 * Fetches the top-level categories (parent_id 0) for the current position and language, signed
	 * in with the user's name and password. Any exception gives null, and onPostExecute then
	 * schedules a retry.
	 */
	protected class CategoriesTask extends
			AsyncTask<Void, Void, List<Categories>> {
		@Override
		protected List<Categories> doInBackground(Void... params) {
			try {
				Bundle parameters = new Bundle();
				parameters.putString("parent_id", "0");
				parameters.putString("lat", app.getLat());
				parameters.putString("lng", app.getLng());
				parameters.putString("language", app.getLanguage());

				InputStream result = HttpUtils.httpGetRequest(
						HttpUtils.API_VILLAGE_CATEGORIES, parameters, true,
						app.getUserName(), app.getPassWord());

				return JsonUtils.createCategoriesByJsonData(result);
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
		protected void onPostExecute(List<Categories> result) {

			if (null != result) {
				mCategories = result;
				// Each success replaces the gallery adapter with one over the new list.
				mGallery.setAdapter(new FilterAdapter(Zone_Activity2.this,
						mCategories));
				// 选中项
				mGallery.setSelection(Integer.MAX_VALUE / 2 / mCategories.size()
						* mCategories.size() - 1);
				// Applied again after the adapter change, matching onCreate.
				mGallery.setCallbackDuringFling(false);
			} else {
				// loading failed, retry a while later
				mGallery.postDelayed(mLoadCategories, CATEGORIES_RETRY_DELAY);
			}
		}
	}

	/**
	 * Looks the title view up on each call and does nothing if the layout lacks it.
	 */
	public void setSubTitle(CharSequence title) {
		TextView titleview = (TextView) findViewById(R.id.fragment_title_content);
		if (titleview != null) {
			titleview.setText(title);
		}
	}

	/**
	 * Set subtitle
	 * 
	 * @param resid
	 *            The string resource ID.
	 */
	public void setSubTitle(int resid) {
		setSubTitle(getString(resid));
	}

	@Override
	public boolean onSearchRequested() {
		Log.d("Seker", "Zone_Activity.onSearchRequested()");
		// Opens search with no starting text and no app data; returning true marks the request as
		// handled.
		startSearch(null, false, null, false);
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("Seker", String.format("Zone_Activity.onNewIntent()"));
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Seker", "Zone_Activity.onRestart()");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Seker", "Zone_Activity.onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Seker", "Zone_Activity.onResume()");
	}

	@Override
	public void onPause() {
		Log.d("Seker", "Zone_Activity.onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("Seker", "Zone_Activity.onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Running tasks are cancelled so their results are not applied to views of a destroyed
		// activity.
		if (null != mRefreshTask
				&& AsyncTask.Status.RUNNING == mRefreshTask.getStatus()) {
			mRefreshTask.cancel(true);
		}
		// Drops a pending category retry so no new request starts after destroy.
		mGallery.removeCallbacks(mLoadCategories);
		if (null != mCategoriesTask
				&& AsyncTask.Status.RUNNING == mCategoriesTask.getStatus()) {
			mCategoriesTask.cancel(true);
		}
		if (null != mArientateTask
				&& AsyncTask.Status.RUNNING == mArientateTask.getStatus()) {
			mArientateTask.cancel(true);
		}
		Log.d("Seker", "Zone_Activity.onDestroy()");
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.d("Seker", "Zone_Activity.finish()");
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Village_Activity.REQUEST_CODE_VILLAGE:
			if (Activity.RESULT_OK == resultCode) {
				// Element 0 of "like_flags" is the village's new like state, with 0 meaning not
				// liked. When it differs, the count moves by one, so a count of 5 going from 0 to
				// 1 becomes 6. Only the cover flow adapter is notified.
				Village village = mOpenedVillage;
				if (null != village) {
					int[] flags = data.getIntArrayExtra("like_flags");
					if (flags[0] != village.getLikeFlag()) {
						// sync with Village
						village.setLikeFlag(flags[0]);
						int likecount = village.getLikeNumber();
						if (flags[0] == 0) {
							likecount--;
						} else {
							likecount++;
						}
						village.setLikeNumber(likecount);
						mCoverFlowAdapter.notifyDataSetChanged();
					}
				}
			}
			break;
		default:
			// Other request codes are left to the base activity.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

}
