/*
 * Base fragment that shows a grid loaded by a task supplied by the subclass. The root view is
 * inflated once in onCreate, not in onCreateView, so the same instance is returned each time the
 * fragment's view is created again, and loading begins before any view is attached. onDestroyView
 * detaches that view from its old parent so it can be added again later. The task field holds at
 * most one task; refreshUI cancels it if it is still running before it starts the next one, and
 * onDetach cancels it as well.
 */
package com.l99.wwere.activity.base;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadingView;

public abstract class GridViewFragment extends Fragment {

	protected WwereApp app;
	protected View mRootView;
	protected LoadingView mLoading;
	protected GridView mGridView;
	/**
	 * Latest loading task, kept so that a reload or a detach can cancel it.
	 */
	private ObjectListTask task;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (WwereApp) getActivity().getApplication();

		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent is null because no container exists yet and the view is reused each time the
		// fragment's view is created again.
		mRootView = inflater.inflate(
				R.layout.layout_base_gridview_fragment, null);

		mLoading = (LoadingView) mRootView.findViewById(R.id.loading);
		mGridView = (GridView) mRootView.findViewById(R.id.gridview);
		mGridView.setAnimationCacheEnabled(true);

		refreshUI(mLoading);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// A view can have only one parent, so without this removal, returning it again from
		// onCreateView would fail when it is added to a new container.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		super.onDestroyView();
	}

	/**
	 * 获取加载数据的AsyncTask
	 * 
	 * @param context
	 * @param loading
	 *            进度条控件
	 */
	protected abstract ObjectListTask getObjectListTask(Context context,
			LoadingView loading);

	/**
	 * 重新刷新数据
	 * 
	 * @param loading
	 */
	protected final void refreshUI(LoadingView loading) {
		// Only a RUNNING task is cancelled; a PENDING or FINISHED task is simply replaced.
		if (task != null && AsyncTask.Status.RUNNING == task.getStatus()) {
			task.cancel(true);
		}

		task = getObjectListTask(getActivity(), loading);
		if (task == null) {
			throw new IllegalStateException(
					"The getObjectListTask() callback can't return null");
		}
		task.execute();
	}

	/**
	 * 设置Fragment Title
	 * 
	 * @param title
	 *            title
	 * @see #setTitle(int)
	 */
	public void setTitle(CharSequence title) {
		// On null the title bar is hidden; non-null text does not show it again.
		if (title == null) {
			mRootView.findViewById(R.id.fragment_title_root).setVisibility(
					View.GONE);
		} else {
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

	@Override
	public void onDetach() {
		if (task != null && AsyncTask.Status.RUNNING == task.getStatus()) {
			task.cancel(true);
		}
		super.onDetach();
	}

	@Override
	public abstract String toString();
}
