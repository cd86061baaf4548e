/*
 * Base list fragment with a loading view, a retry header, a menu for picking the display mode and
 * a two-stage 3D flip between the plain list and a cover-flow view. As in the grid fragment, the
 * view tree is inflated once in onCreate, returned unchanged from onCreateView and removed from
 * its parent in onDestroyView. The mode button shows or hides the menu. Choosing list or 3D hides
 * the menu and, if the mode changed, rotates the container from 0 to 90 degrees; SwapViews then
 * rotates it from 270 to 360, and the chosen child is brought to the front as the second half
 * starts. refreshUI cancels a running load before it starts a new one.
 */
package com.l99.wwere.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.animation.Rotate3dAnimation;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;
import com.l99.wwere.common.widget.CoverFlow;

public abstract class ListViewFragment extends Fragment {

	/**
	 * Values for mMode; the list mode is the starting mode.
	 */
	protected static final int MODE_LIST = 0;
	protected static final int MODE_3D = 1;

	protected WwereApp app;
	protected RelativeLayout mRootView;
	protected LoadingView mLoading;
	protected ListView mListView;
	protected CoverFlow mCoverFlow;
	protected LoadRefreshView mLoadRefresh;
	/**
	 * Child of the mode container that holds the list and the flipper; it is brought to the front
	 * for MODE_LIST.
	 */
	private View mListViewRoot;
	private View mModeView;
	/**
	 * Animations for showing and hiding the menu, loaded once and reused for every toggle.
	 */
	private AnimationSet mAnimaModeIn;
	private AnimationSet mAnimaModeOut;
	private ViewGroup mModeViewContainer;
	/**
	 * Current display mode; only applyRotation changes it, and it does so before the flip starts.
	 */
	protected int mMode = MODE_LIST;
	private ObjectListTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (WwereApp) getActivity().getApplication();

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRootView = (RelativeLayout) inflater.inflate(
				R.layout.layout_base_listview_fragment, null, false);

		mLoading = (LoadingView) mRootView.findViewById(R.id.loading);

		mModeView = mRootView.findViewById(R.id.mode_menu);
		mModeView.findViewById(R.id.mode_list).setOnClickListener(
				click_listener);
		mModeView.findViewById(R.id.mode_map).setOnClickListener(click_listener);
		mModeView.findViewById(R.id.mode_3d).setOnClickListener(click_listener);

		mAnimaModeIn = (AnimationSet) AnimationUtils.loadAnimation(
				getActivity(), R.anim.anim_mode_in);
		mAnimaModeOut = (AnimationSet) AnimationUtils.loadAnimation(
				getActivity(), R.anim.anim_mode_out);
		mModeViewContainer = (ViewGroup) mRootView.findViewById(R.id.container);
		// Keeps the animation drawing caches so the rotation frames can reuse them.
		mModeViewContainer
				.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		mListViewRoot = mModeViewContainer.findViewById(R.id.container_list);
		mCoverFlow = (CoverFlow) mModeViewContainer
				.findViewById(R.id.coverflow);
		mListView = (ListView) mModeViewContainer.findViewById(R.id.listview);
		// Divider height is given in pixels.
		mListView.setDividerHeight(10);
		mListView.setAnimationCacheEnabled(true);

		mLoadRefresh = new LoadRefreshView(getActivity());
		mLoadRefresh.findViewById(R.id.wait_id).setOnClickListener(
				refresh_click_listener);
		// The header is added before the first setAdapter call in refreshUI.
		mListView.addHeaderView(mLoadRefresh, null, false);

		mRootView.findViewById(R.id.search).setOnClickListener(click_listener);
		mRootView.findViewById(R.id.mode).setOnClickListener(click_listener);

		ViewFlipper mFlipper = (ViewFlipper) mListViewRoot
				.findViewById(R.id.flipper);
		// The flipper starts cycling at creation and uses the bottom-to-top animation for incoming
		// children.
		mFlipper.startFlipping();
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				R.anim.anim_bottom_to_top));

		// The first load passes no refresh view, so the task gets only the loading view.
		refreshUI(mLoading, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mRootView;
	}

	/**
	 * 设置Fragment Title
	 * 
	 * @param title
	 *            title
	 * @see #setTitle(int)
	 */
	public void setTitle(CharSequence title) {
		if (title == null) {
			mRootView.findViewById(R.id.fragment_title_root).setVisibility(
					View.GONE);
		} else {
			// Unlike the grid fragment, a non-null title makes the bar visible again after an
			// earlier null hid it.
			mRootView.findViewById(R.id.fragment_title_root).setVisibility(
					View.VISIBLE);
			TextView titleview = (TextView) mRootView
					.findViewById(R.id.fragment_title_content);
			titleview.setText(title);
		}
	}

	/**
	 * 设置Fragment Title
	 * 
	 * @param resid
	 *            title resourceId
	 * @see #setTitle(CharSequence)
	 */
	public void setTitle(int resid) {
		setTitle(getString(resid));
	}

	/**
	 * 获取加载数据的AsyncTask
	 * 
	 * @param context
	 * @param loading
	 *            进度条控件
	 * @param loadrefresh
	 *            错误，刷新控件
	 */
	protected abstract ObjectListTask getObjectListTask(Context context,
			LoadingView loading, LoadRefreshView loadrefresh);

	private View.OnClickListener click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids without a case here, such as search, produce no action.
			switch (v.getId()) {
			case R.id.mode:
				// The menu only switches between VISIBLE and INVISIBLE here. Its item listeners
				// are cleared when it hides and set again when it shows, so the items respond only
				// while the menu is showing.
				switch (mModeView.getVisibility()) {
				case View.VISIBLE:
					mModeView.startAnimation(mAnimaModeOut);
					mModeView.setVisibility(View.INVISIBLE);
					mModeView.findViewById(R.id.mode_list).setOnClickListener(
							null);
					mModeView.findViewById(R.id.mode_3d)
							.setOnClickListener(null);
					break;
				case View.INVISIBLE:
					mModeView.startAnimation(mAnimaModeIn);
					mModeView.setVisibility(View.VISIBLE);
					mModeView.findViewById(R.id.mode_list)
							.setOnClickListener(click_listener);
					mModeView.findViewById(R.id.mode_3d).setOnClickListener(
							click_listener);
					break;
				}
				break;
			case R.id.mode_list:
				applyRotation(MODE_LIST, 0, 90);
				break;
			case R.id.mode_3d:
				applyRotation(MODE_3D, 0, 90);
				break;
			}
		}
	};

	/**
	 * The menu is always hidden first. If the chosen mode is already current, the method stops
	 * there and plays no flip.
	 */
	private void applyRotation(int mode, float fromDegrees, float endDegrees) {
		mModeView.startAnimation(mAnimaModeOut);
		mModeView.setVisibility(View.INVISIBLE);
		mModeView.findViewById(R.id.mode_list).setOnClickListener(null);
		mModeView.findViewById(R.id.mode_3d).setOnClickListener(null);

		// mMode is updated before the animation, so nextHalf3DListener reads the new mode when it
		// picks the child to bring forward.
		if (mMode == mode) {
			return;
		} else {
			mMode = mode;
		}

		// The pivot is the container's centre, measured at click time; for example, a 480 by 800
		// container turns about (240, 400).
		float centerX = mModeViewContainer.getWidth() / 2.0f;
		float centerY = mModeViewContainer.getHeight() / 2.0f;

		final Rotate3dAnimation rotation = new Rotate3dAnimation(fromDegrees,
				endDegrees, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		// Fill-after holds the container at 90 degrees, edge-on, until SwapViews starts the second
		// half.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(prevHalf3DListener);

		mModeViewContainer.startAnimation(rotation);
	}

	/**
	 * Second half of the flip: it turns from 270 to 360 so the container comes back into view,
	 * decelerating after the accelerating first half. The pivot is computed again from the current
	 * size.
	 */
	private final class SwapViews implements Runnable {

		@Override
		public void run() {
			float centerX = mModeViewContainer.getWidth() / 2.0f;
			float centerY = mModeViewContainer.getHeight() / 2.0f;

			final Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360,
					centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(nextHalf3DListener);

			mModeViewContainer.startAnimation(rotation);
		}
	}

	private final Animation.AnimationListener prevHalf3DListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Posting starts the next animation on a later pass of the message queue rather than
			// inside the current animation's end callback.
			mModeViewContainer.post(new SwapViews());
		}
	};

	private final Animation.AnimationListener nextHalf3DListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Children are reordered as the second half begins, while the container is still
			// edge-on; bringChildToFront puts the chosen child on top in drawing order.
			switch (mMode) {
			case MODE_LIST:
				mModeViewContainer.bringChildToFront(mListViewRoot);
				break;
			case MODE_3D:
				mModeViewContainer.bringChildToFront(mCoverFlow);
				break;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}
	};

	private View.OnClickListener refresh_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refreshUI(mLoading, mLoadRefresh);
		}
	};

	protected final void refreshUI(LoadingView loading,
			LoadRefreshView loadrefresh) {
		// The list is emptied and scrolled to the top, and a still-running earlier task is
		// cancelled, so only the newest task is left running.
		mListView.setAdapter(mEmptyAdapter);
		mListView.setSelection(0);

		if (task != null && AsyncTask.Status.RUNNING == task.getStatus()) {
			task.cancel(true);
		}

		task = getObjectListTask(getActivity(), loading, loadrefresh);
		if (task == null) {
			throw new IllegalStateException(
					"The getObjectListTask() callback can't return null");
		}
		task.execute();
	}

	/**
	 * Adapter with no rows; because getCount returns 0, the list never asks it for a view.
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
	 * This and the lifecycle overrides below it only call through to Fragment and add nothing,
	 * apart from onDestroyView and onDetach.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// A view can have only one parent, so the reused root view is detached here so that it can
		// be returned again from onCreateView.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// A running load is cancelled when the fragment leaves its activity; cancel(true) also
		// interrupts the task's worker thread.
		if (task != null && AsyncTask.Status.RUNNING == task.getStatus()) {
			task.cancel(true);
		}
		super.onDetach();
	}

	/**
	 * Abstract, so each subclass must supply its own text.
	 */
	@Override
	public abstract String toString();
}
