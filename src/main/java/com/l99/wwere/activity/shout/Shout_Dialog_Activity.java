/*
 * Shows one shout conversation as a list. The request is built from the local_id, uid and actor_id
 * intent extras and handed to an ObjectListTask of type SHOUT_DIALOG. When a non-empty list
 * arrives, handleResult keeps it in mShouts and installs a ShoutAdapter. Tapping a row opens that
 * shout in Shout_View_Activity.
 */
package com.l99.wwere.activity.shout;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewActivity;
import com.l99.wwere.adapter.ShoutAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言列表视图活动类
 *
 */
public class Shout_Dialog_Activity extends ListViewActivity implements AdapterView.OnItemClickListener {

	/**
	 * Filled only when a non-empty result arrives. Item clicks index into it.
	 */
	private ArrayList<Shout> mShouts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.shout_list);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context, LoadingView loadingView, LoadRefreshView loadRefreshView) {

		// Only these three extras are copied into the request. Any others in the intent are not
		// sent.
		Bundle oldBundle = getIntent().getExtras();
		Bundle bundle = new Bundle();
		bundle.putString("local_id",oldBundle.getString("local_id"));
		bundle.putString("uid",oldBundle.getString("uid"));
		bundle.putString("actor_id",oldBundle.getString("actor_id"));

		return new ObjectListTask(context, TownFileType.SHOUT_DIALOG, bundle, loadingView, loadRefreshView) {

			@SuppressWarnings("unchecked")
			@Override
			public void handleResult(List<?> objectsLists) {

				// A null or empty result leaves the list without an adapter.
				if (null != objectsLists && !objectsLists.isEmpty()) {

					mShouts = (ArrayList<Shout>) objectsLists;
					ShoutAdapter mShoutAdapter = new ShoutAdapter(Shout_Dialog_Activity.this,mShouts);
					mListView.setAdapter(mShoutAdapter);
					
					// Moves the initial selection to position 1, the second row.
					mListView.setSelection(1);
				}
			}
		};
	}

	/**
	 * The row id, cast to int, is used as the index into mShouts. It is passed on with null as the
	 * second argument.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		int index = (int) id;
		
		final Shout shout = mShouts.get(index);
		
		Shout_View_Activity.gotoShout_View_Activity(Shout_Dialog_Activity.this, null, shout, index);
	}

}
