/*
 * Base grid screen: it sets the shared grid layout, finds its loading view and grid, and starts a
 * task supplied by the subclass once at creation. The subclass fills the grid through the task it
 * returns from getObjectListTask.
 */
package com.l99.wwere.activity.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;

import com.l99.activitiy.R;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadingView;

public abstract class GridViewActivity extends BaseActivity {

	protected View mRootView;
	protected LoadingView mLoading;
	protected GridView mGridView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_base_gridview_activity);

		mLoading = (LoadingView) findViewById(R.id.loading);
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setAnimationCacheEnabled(true);

		refreshUI(mLoading);
	}

	protected abstract ObjectListTask getObjectListTask(Context context,
			LoadingView loading);

	/**
	 * No earlier task is kept or cancelled here, and a null task from the callback throws
	 * IllegalStateException.
	 */
	protected final void refreshUI(LoadingView loading) {
		ObjectListTask task = getObjectListTask(this, loading);
		if (task == null) {
			throw new IllegalStateException(
					"The getObjectListTask() callback can't return null");
		}
		// The Void[] cast passes a null varargs array to a task that takes no parameters.
		task.execute((Void[]) null);
	}
}
