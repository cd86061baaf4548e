/*
 * Base list screen that loads its rows through a task supplied by the subclass and offers a
 * tap-to-retry header. The header is a LoadRefreshView added to the list as a non-selectable item.
 * Tapping its wait_id view reloads and passes that header to the task, while the first load in
 * onCreate and reloads from onNewIntent pass null for it. Before each load the list is set to an
 * adapter with no rows and scrolled to the top.
 */
package com.l99.wwere.activity.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.l99.activitiy.R;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

public abstract class ListViewActivity extends BaseActivity {

	protected ListView mListView;
	protected LoadingView mLoading;
	protected LoadRefreshView mLoadRefresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_base_listview_activity);

		mListView = (ListView) findViewById(R.id.listview);
		mListView.setAnimationCacheEnabled(true);

		mLoading = (LoadingView) findViewById(R.id.loading);
		mLoadRefresh = new LoadRefreshView(this);
		mLoadRefresh.findViewById(R.id.wait_id).setOnClickListener(
				refresh_click_listener);
		// The header is added before refreshUI first calls setAdapter; on older platform versions,
		// headers must be added before an adapter is set.
		mListView.addHeaderView(mLoadRefresh, null, false);

		refreshUI(mLoading, null);
	}

	@Override
	public void onNewIntent(Intent newIntent) {
		super.onNewIntent(newIntent);
		// A new intent delivered to the running activity starts a full reload.
		refreshUI(mLoading, null);
	}

	/**
	 * 重新刷新数据
	 * 
	 * @param loading
	 * @param loadrefresh
	 */
	protected final void refreshUI(LoadingView loading, LoadRefreshView loadrefresh) {
		// Swapping in the empty adapter removes old rows while the new data loads.
		mListView.setAdapter(mEmptyAdapter);
		mListView.setSelection(0);
		
		ObjectListTask task = getObjectListTask(this, loading, loadrefresh);
		if (task == null) {
			throw new IllegalStateException(
					"The getObjectListTask() callback can't return null");
		}
		task.execute();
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

	private View.OnClickListener refresh_click_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refreshUI(mLoading, mLoadRefresh);
		}
	};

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
}
