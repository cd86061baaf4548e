package com.l99.wwere.activity.zone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseMapActivity;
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
import com.l99.wwere.map.MapViewWrapper;
import com.l99.wwere.map.overlay.VillageOverlay;
import com.l99.wwere.map.overlay.VillageOverlayItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 1.加载类别浏览分组
 * 2.加载圈子列表
 * 3.使用定位坐标查询地址并在底部显示
 * 4.加载底部浏览方式按钮(3D圈子列表，2D列表方式，2D地图方式)
 * 5.加载底部创建圈子按钮
 * 6.列表与地理圈子图标显示
 */
public class Zone_Activity extends BaseMapActivity {
	private int mVillageCat = 0; // 村子分类类别
	private ArrayList<Village> mVillages; // 村子列表信息
	private Village mOpenedVillage; // the village whose page was opened last
	private RefreshTask mRefreshTask; // 商圈村子列表信息刷新任务
	private ArientateTask mArientateTask; // 地址描述信息转换任务
	/**
	 * This placeholder lets the list show its header before any villages load. With a count of 0,
	 * getView is never called.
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
			return 0L;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	};
	private VillageAdapter mVillageAdapter; // 列表适配器
	private CoverFlowAdapter mCoverFlowAdapter; // 3D展示适配器
	private MapViewWrapper mMapViewWrapper; // 地图包装器
	private VillageOverlay mVillageOverlay; // 地图村子覆盖层
	private Gallery mGallery; // 商圈类别浏览器
	private List<Categories> mCategories; // 商圈类别列表
	private CategoriesTask mCategoriesTask;
	// a failed category load is tried again after this many milliseconds, while the screen lives
	private static final int CATEGORIES_RETRY_DELAY = 10 * 1000;
	private Runnable mLoadCategories = new Runnable() {
		public void run() {
			mCategoriesTask = new CategoriesTask();
			mCategoriesTask.execute();
		}
	};
	protected LoadingView mLoading;
	protected LoadRefreshView mLoadRefresh;
	private ViewGroup mContainer; // 清单与地图的容器
	private View mVillageListRoot; // 村子列表根节点
	private ListView mVillageListView; // 村子列表
	private CoverFlow mCoverFlow; // 3D效果展示View
	private View mPopView; // 地图标记点击弹出View
	private TextView mAddressView; // 底部浏览地址描述文本
	private ImageView mReturn; // 返回上层
	private View mModeView; // 浏览方式
	private AnimationSet mAnimaModeIn; // 浏览方式显示动画
	private AnimationSet mAnimaModeOut; // 浏览方式隐藏动画

	private String tarLat; // 当前标记地址的纬度
	private String tarLng; // 当前标记地址的经度

	/**
	 * 加载类别浏览分组
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(null); // fragment Title
		setContentView(R.layout.layout_zone);
		setSubTitle(getString(R.string.title_round_village));

		mGallery = (Gallery) findViewById(R.id.category_id);
		mGallery.setSelected(true);
		mGallery.setCallbackDuringFling(false);
		mGallery.setOnItemSelectedListener(category_click_listener);
		mLoadCategories.run(); // 初始化类别信息

		initUI();
	}

	/**
	 * 加载圈子列表、定位地址、底部浏览方式按钮、创建圈子按钮以及地图圈子图标
	 */
	private void initUI() {
		mLoading = (LoadingView) findViewById(R.id.loading);

		mModeView = findViewById(R.id.mode_menu);
		mModeView.findViewById(R.id.mode_list).setOnClickListener(view_click_listener);
		mModeView.findViewById(R.id.mode_map).setOnClickListener(view_click_listener);
		mModeView.findViewById(R.id.mode_3d).setOnClickListener(view_click_listener);

		mAnimaModeIn = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.anim_mode_in);
		mAnimaModeOut = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.anim_mode_out);

		mContainer = (ViewGroup) findViewById(R.id.container);
		// The drawing cache is kept so the 3D rotation of the container can reuse it.
		mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		mVillageListRoot = mContainer.findViewById(R.id.container_list);

		mCoverFlow = (CoverFlow) mContainer.findViewById(R.id.coverflow);
		// At start only the list is visible, which matches mMode being MODE_LIST.
		mCoverFlow.setVisibility(View.INVISIBLE);

		mMapViewWrapper = (MapViewWrapper) mContainer.findViewById(R.id.map_wrapper_id);
		mMapViewWrapper.setVisibility(View.INVISIBLE);
		mMapViewWrapper.setGotoVisibility(View.GONE);
		mMapViewWrapper.setGotoListener(goto_click_listener);

		mPopView = getLayoutInflater().inflate(R.layout.layout_map_popview, null);
		mMapViewWrapper.setPopView(mPopView, srcLat, srcLng);
		mPopView.setOnClickListener(view_click_listener);
		mPopView.findViewById(R.id.village_goto).setOnClickListener(view_click_listener);

		mVillageOverlay = new VillageOverlay(getResources().getDrawable(
				R.drawable.map_single_point_village));
		mVillageOverlay.setOnFocusChangeListener(overlay_fucus_listenr);

		mVillageListView = (ListView) findViewById(R.id.listview);
		mVillageListView.setDividerHeight(10);
		mVillageListView.setAnimationCacheEnabled(true);

		mLoadRefresh = new LoadRefreshView(this);
		mLoadRefresh.findViewById(R.id.wait_id).setOnClickListener(refresh_click_listener);
		// The header is added as not selectable, so row clicks start at index 1.
		mVillageListView.addHeaderView(mLoadRefresh, null, false);
		mVillageListView.setAdapter(mEmptyAdapter);
		mVillageListView.setSelection(0);

		mAddressView = (TextView) findViewById(R.id.bottom_id);

		// 圈子添加
		final View child = findViewById(R.id.village_item_add);
		child.setOnClickListener(view_click_listener);

		// 商圈回退
		mReturn = (ImageView) findViewById(R.id.village_item_return);

		// search btn
		final View search = findViewById(R.id.search);
		search.setOnClickListener(view_click_listener);
		search.setVisibility(View.VISIBLE);
		// show more list/map/3D btn
		final View mode = findViewById(R.id.mode);
		mode.setVisibility(View.VISIBLE);
		mode.setOnClickListener(view_click_listener);

		ViewFlipper mFlipper = (ViewFlipper) findViewById(R.id.flipper); // 底部带效果的浏览内容
		mFlipper.startFlipping();
		final Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_bottom_to_top);
		mFlipper.setInAnimation(anim);

		Log.d("Seker", String.format("initUI() call refreshUI(mVillageCat=%d)", mVillageCat));
		refreshUI(mVillageCat, mLoading, null);
		refreshLocation(app.getLat(), app.getLng());
	}

	/**
	 * 重写定位改变接口，实现界面更新
	 */
	@Override
	public void onLocationChanged(final String lat, final String lng) {
		// Location updates may arrive off the UI thread, and the refresh touches views, so it is
		// posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				Log.d("Seker", String.format("onLocationChanged() call refreshUI(mVillageCat=%d)", mVillageCat));
				refreshUI(mVillageCat, mLoading, null);
				refreshLocation(lat, lng);
			}
		});
	}

	// 界面刷新，查询圈子信息
	private void refreshUI(Integer catId, LoadingView loading, LoadRefreshView loadrefresh) {
		if (MODE_MAP == mMode) {
			if (mPopView.getVisibility() == View.VISIBLE) {
				mMapViewWrapper.hidePopView();
			}
			mMapViewWrapper.setGotoVisibility(View.GONE);
		}

		final Bundle bundle = new Bundle();
		// catId is unboxed here, so it must not be null. Category 0 is the top level, so the return
		// button is disabled there.
		if (catId == 0) {
			mReturn.setImageResource(R.drawable.village_item_return1);
			mReturn.setOnClickListener(null);
		} else {
			mReturn.setImageResource(R.drawable.village_item_return2);
			mReturn.setOnClickListener(view_click_listener);
		}
		bundle.putString("cat_id", catId.toString());
		bundle.putString("count", "50"); // 请求加载圈子个数

		// A running refresh is cancelled so that its result cannot replace the list for the newly
		// requested category. Only a task in the RUNNING state is cancelled.
		if (null != mRefreshTask && AsyncTask.Status.RUNNING == mRefreshTask.getStatus()) {
			mRefreshTask.cancel(true);
			mRefreshTask = null;
		}
		// 地图模式隐藏加载
		switch (mMode) {
		// In map mode no loading view is passed, so the map stays visible while villages load.
		case MODE_MAP:
			loading = null;
			break;
		}
		mRefreshTask = new RefreshTask(this, TownFileType.ZONE_NEARBY, bundle, loading, loadrefresh);
		mRefreshTask.execute();
	}

	private void refreshLocation(String lat, String lng) {
		// The pair "0","0" means no location fix is available yet, and the address is left as it
		// is.
		if ("0".equals(lat) && "0".equals(lng)) { // 没有定位信息存在
			return;
		}
		Log.d("Seker", String.format("new ArientateTask(lat=%s, lng=%s)", lat, lng));
		if (null != mArientateTask && AsyncTask.Status.RUNNING == mArientateTask.getStatus()) {
			mArientateTask.cancel(true);
		}
		mArientateTask = new ArientateTask(this, mAddressView);
		mArientateTask.execute(app.getLat(), app.getLng());
	}

	private class ArientateTask extends AddressTask {
		private TextView mAddressText;

		public ArientateTask(Context context, TextView address) {
			super(context);
			mAddressText = address;
			// The waiting text is shown as soon as a task is built, and it stays until
			// handleAdress replaces it.
			mAddressText.setText(R.string.orientate_wait);
		}

		@Override
		protected void handleAdress(Address address) {
			if (null != address) {
				final String str = address.getExtras().getString("address");
				// A missing Address, or an address that is empty or only whitespace, shows the
				// error text instead.
				if (null != str && !"".equals(str.trim())) {
					mAddressText.setText(str.trim());
					return;
				}
			}
			mAddressText.setText(R.string.error_orientate);
		}
	}

	public void setSubTitle(CharSequence title) {
		TextView titleview = (TextView) findViewById(R.id.fragment_title_content);
		if (null != titleview) {
			titleview.setText(title);
		}
	}

	public void setSubTitle(int resid) {
		setSubTitle(getString(resid));
	}

	/**
	 * 地理圈子分类汉化
	 */
	protected class CategoriesTask extends AsyncTask<Void, Void, List<Categories>> {

		@Override
		protected List<Categories> doInBackground(Void... params) {
			try {
				final Bundle bundle = new Bundle();
				bundle.putString("parent_id", "0"); // 顶级分类
				bundle.putString("lat", app.getLat()); // 纬度
				bundle.putString("lng", app.getLng()); // 经度
				bundle.putString("language", app.getLanguage()); // 汉化语言包

				final InputStream inputStream = HttpUtils.httpGetRequest(
						HttpUtils.API_VILLAGE_CATEGORIES, bundle, true,
						app.getUserName(), app.getPassWord());
				return JsonUtils.createCategoriesByJsonData(inputStream);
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
				mGallery.setAdapter(new FilterAdapter(Zone_Activity.this, mCategories));
				// Gallery positions wrap through a very large range, and the category listener
				// reads position % size. This start point is a whole multiple of the size minus
				// one, so it maps to the last category. For example, with 4 categories: 1073741823
				// / 4 = 268435455, times 4 is 1073741820, minus 1 is 1073741819, and 1073741819 %
				// 4 = 3.
				mGallery.setSelection((Integer.MAX_VALUE / 2 / mCategories.size()) * mCategories.size() - 1);
				mGallery.setCallbackDuringFling(false);
			} else {
				// Each failure starts another request a while later, until the server returns
				// categories or the screen is destroyed.
				mGallery.postDelayed(mLoadCategories, CATEGORIES_RETRY_DELAY);
			}
		}
	}

	private class RefreshTask extends ObjectListTask {

		public RefreshTask(Context context, int type, Bundle bundle, LoadingView loading, LoadRefreshView loadrefresh) {
			super(context, type, bundle, loading, loadrefresh);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// mVillageAdapter and mCoverFlowAdapter are only created together with a non-null
			// mVillages in handleResult, so they exist whenever this branch runs.
			if (null != mVillages && !mVillages.isEmpty()) {
				mVillages.clear();
				mVillages = null;
				mVillageAdapter.notifyDataSetChanged();
				mCoverFlowAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void handleResult(List<?> result) {
			// Markers are cleared before the empty check, so an empty or failed result leaves the
			// map with no markers from the previous category.
			mVillageOverlay.clearOverlayItem();
			mMapViewWrapper.mMapView.invalidate();

			if (null == result || result.isEmpty()) {
				return;
			}
			// The result has to be an ArrayList of Village, or this cast throws.
			mVillages = (ArrayList<Village>) result;

			// 列表方式展示
			mVillageAdapter = new VillageAdapter(Zone_Activity.this, mVillages);
			mVillageListView.setAdapter(mVillageAdapter);
			mVillageListView.setOnItemClickListener(listview_item_click);
			// 设置List默认选择索引
			mVillageListView.setSelection(1);
			mVillageListView.setSelected(true);

			// 3D方式展示
			mCoverFlowAdapter = new CoverFlowAdapter(Zone_Activity.this, mVillages);
			mCoverFlow.setAdapter(mCoverFlowAdapter);
			mCoverFlow.setOnItemClickListener(coverflow_item_click);
			// 设置CoverFlow默认选择索引
			mCoverFlow.setSelection((Integer.MAX_VALUE / 2 / mVillages.size()) * mVillages.size());

			for (Village village : mVillages) {
				mVillageOverlay.addOverlayItem(new VillageOverlayItem(village));
			}
			List<Overlay> mOverlays = mMapViewWrapper.mMapView.getOverlays();
			// The overlay object is reused across refreshes and must be added to the map only
			// once, or it would be drawn twice.
			if (!mOverlays.contains(mVillageOverlay)) {
				mOverlays.add(mVillageOverlay);
				mMapViewWrapper.mMapView.invalidate();
			}
		}
	}

	private final int MODE_LIST = 0; // 列表
	private final int MODE_MAP = 1; // 地图
	private final int MODE_3D = 2; // 3D小窗口
	private int mMode = MODE_LIST;

	private void applyRotation(int mode, float start, float end) {
		// The menu is always closed, even when the chosen mode is already the current one. In that
		// case no rotation runs.
		mModeView.startAnimation(mAnimaModeOut);
		mModeView.setVisibility(View.GONE);
		if (mMode != mode) {
			// mMode must be assigned before the rotation starts, because nextHalf3DListener picks
			// the view to show from it.
			mMode = mode;
			// Find the center of the container
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;

			// Create a new 3D rotation with the supplied parameter
			// The animation listener is used to trigger the next animation
			final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new AccelerateInterpolator());
			// When the first half ends, SwapViews starts the second half.
			rotation.setAnimationListener(prevHalf3DListener);

			mContainer.startAnimation(rotation);
		}
	}

	private ItemizedOverlay.OnFocusChangeListener overlay_fucus_listenr = new ItemizedOverlay.OnFocusChangeListener() {
		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			// A null focus means no marker is selected any more, so the popup and the route button
			// are hidden.
			if (null == newFocus) {
				if (mPopView.getVisibility() == View.VISIBLE) {
					mMapViewWrapper.hidePopView();
				}
				mMapViewWrapper.setGotoVisibility(View.INVISIBLE);
			} else {
				mMapViewWrapper.showPopView(newFocus.getPoint());
				final Village village = ((VillageOverlayItem) newFocus).getVillage();
				// These values are kept for goto_click_listener, which does nothing until a marker
				// has been focused once.
				tarLat = village.getLat();
				tarLng = village.getLng();

				RemoteVillageView icon = (RemoteVillageView) mPopView.findViewById(R.id.village_icon_id);
				TextView name = (TextView) mPopView.findViewById(R.id.village_name_id);
				TextView address = (TextView) mPopView.findViewById(R.id.village_address_id);
				// Both the popup and its goto button carry the Village, because
				// view_click_listener reads it from the tag of whichever one was clicked.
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
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Gallery下拉更新，实现无限下拉
			int index = position % mCategories.size();
			final Categories cat = mCategories.get(index);
			final int newcat = cat.getCatID();
			Log.d("Seker", String.format("mVillageCat=%d, newcat=%d", mVillageCat, newcat));
			// A refresh also runs when the category is unchanged but mVillages is null. That
			// happens on first load, or after onPreExecute cleared it and the result came back
			// empty.
			if (mVillageCat != newcat || null == mVillages) {
				setSubTitle(cat.getCatName());
				mVillageCat = newcat;
				Log.d("Seker", String.format("Gallery.OnItemSelectedListener call refreshUI(mVillageCat=%d)",
						mVillageCat));
				refreshUI(mVillageCat, mLoading, null);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// do nothing
		}
	};

	private View.OnClickListener refresh_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("Seker", String.format("Refresh.OnClickListener() call refreshUI(mVillageCat=%d)", mVillageCat));
			refreshUI(mVillageCat, mLoading, mLoadRefresh);
			refreshLocation(app.getLat(), app.getLng());
		}
	};

	private View.OnClickListener view_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.search:
				onSearchRequested();
				break;
			case R.id.village_item_return:
				// This uses the same arithmetic as the initial Gallery selection, so the return
				// button moves the Gallery back to the position chosen at load time. The listener
				// then reselects that category.
				int index = (Integer.MAX_VALUE / 2) / (mCategories.size()) * (mCategories.size());
				mGallery.setSelection(index - 1);
				break;
			case R.id.village_item_add:
				final Intent intent = new Intent(Zone_Activity.this, Zone_Create_Activity.class);
				startActivity(intent);
				break;
			case R.id.mode:
				switch (mModeView.getVisibility()) {
				case View.GONE:
					mModeView.startAnimation(mAnimaModeIn);
					mModeView.setVisibility(View.VISIBLE);
					break;
				case View.VISIBLE:
					mModeView.startAnimation(mAnimaModeOut);
					mModeView.setVisibility(View.GONE);
					break;
				}
				break;
			case R.id.mode_list:
				applyRotation(MODE_LIST, 0, 90);
				break;
			case R.id.mode_map:
				applyRotation(MODE_MAP, 0, 90);
				break;
			case R.id.mode_3d:
				applyRotation(MODE_3D, 0, 90);
				break;
			// Any id not listed above also falls through to here and must carry a Village tag.
			case R.id.village_goto:
			default:
				final Village village = (Village) v.getTag();
				Village_Activity.gotoVillage_Activity(Zone_Activity.this, null, mOpenedVillage = village);
				break;
			}
		}
	};

	private View.OnClickListener goto_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d("Seker", "goto_click_listener");
			if (null != tarLat && null != tarLng)
				ShareUtils.showTraficLine(Zone_Activity.this, srcLat, srcLng, tarLat, tarLng);

		}
	};

	private Animation.AnimationListener prevHalf3DListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Post a Runnable in the message queue, so it gets done after the previous
			// animation completes
			mContainer.post(new SwapViews());
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	// The SwapViews Runnable swaps the views and starts the second
	// half of the 3D transition
	private final class SwapViews implements Runnable {
		@Override
		public void run() {
			final float centerX = mContainer.getWidth() / 2.0f;
			final float centerY = mContainer.getHeight() / 2.0f;
			// The second half runs from 270 to 360 so the new view turns in from edge-on,
			// continuing the first half's 0 to 90.
			final Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(nextHalf3DListener);

			mContainer.startAnimation(rotation);
		}
	}

	// This listener switches the visible view for the selected mode
	// when the second half of the rotation starts
	private Animation.AnimationListener nextHalf3DListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			// This runs at the start of the second half, while the container is edge-on. Swapping
			// visibility here hides the change from the user. It reads mMode, which applyRotation
			// set before the animation began.
			switch (mMode) {
			case MODE_LIST:
				mVillageListRoot.setVisibility(View.VISIBLE); // List
				mMapViewWrapper.setVisibility(View.INVISIBLE); // Map
				mCoverFlow.setVisibility(View.INVISIBLE); // 3D

				mContainer.bringChildToFront(mVillageListRoot);
				break;
			case MODE_MAP:
				mVillageListRoot.setVisibility(View.INVISIBLE); // List
				mMapViewWrapper.setVisibility(View.VISIBLE); // Map
				mCoverFlow.setVisibility(View.INVISIBLE); // 3D

				mContainer.bringChildToFront(mMapViewWrapper);
				break;
			case MODE_3D:
				mVillageListRoot.setVisibility(View.INVISIBLE); // List
				mMapViewWrapper.setVisibility(View.INVISIBLE); // Map
				mCoverFlow.setVisibility(View.VISIBLE); // 3D

				mContainer.bringChildToFront(mCoverFlow);
				break;
			}
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			switch (mMode) {
			case MODE_MAP:
				mContainer.bringChildToFront(mMapViewWrapper);
				// GeoPoint takes microdegrees, so latitude 31.2304 becomes 31230400. The stored
				// strings must parse as numbers or Double.valueOf throws.
				mMapViewWrapper.mMapController.animateTo(new GeoPoint(Double.valueOf(
						Double.valueOf(app.getLat()) * 1e6).intValue(), Double.valueOf(
						Double.valueOf(app.getLng()) * 1e6).intValue()));
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	private AdapterView.OnItemClickListener listview_item_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Village village = mVillages.get((int) id);
			Village_Activity.gotoVillage_Activity(Zone_Activity.this, null, mOpenedVillage = village);
		}
	};

	private AdapterView.OnItemClickListener coverflow_item_click = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// CoverFlow ids run over the wrapped range, so they are folded back into the list with
			// the modulo.
			final Village village = mVillages.get((int) id % mVillages.size());
			Village_Activity.gotoVillage_Activity(Zone_Activity.this, null, mOpenedVillage = village);
		}
	};

	@Override
	public boolean onSearchRequested() {
		Log.d("Seker", "Zone_Activity.onSearchRequested()");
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
		// A running refresh is cancelled so that its result does not update views after the
		// activity is destroyed.
		if (null != mRefreshTask && AsyncTask.Status.RUNNING == mRefreshTask.getStatus()) {
			mRefreshTask.cancel(true);
		}
		// so do the category and address loads, and a category retry still to come
		mGallery.removeCallbacks(mLoadCategories);
		if (null != mCategoriesTask && AsyncTask.Status.RUNNING == mCategoriesTask.getStatus()) {
			mCategoriesTask.cancel(true);
		}
		if (null != mArientateTask && AsyncTask.Status.RUNNING == mArientateTask.getStatus()) {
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

	// 回调检测并赋值
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// REQUEST_CODE_VILLAGE returns like_flags, where element 0 is the new like state. A value of
		// 0 means unliked, so a count of 12 becomes 11, and any other value makes it 13.
		case Village_Activity.REQUEST_CODE_VILLAGE:
			if (Activity.RESULT_OK == resultCode) {
				Village village = mOpenedVillage;
				if (null != village) {
					int[] flags = data.getIntArrayExtra("like_flags");
					if (flags[0] != village.getLikeFlag()) {
						village.setLikeFlag(flags[0]);

						// 更新点赞数
						int likecount = village.getLikeNumber();
						if (0 == flags[0]) {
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
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
