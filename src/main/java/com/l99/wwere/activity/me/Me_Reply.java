/*
 * Lists replies from an ObjectListTask of type ME_REPLY and binds them through ShoutAdapter.
 * Tapping a reply opens the shout view with the index saved in mPosition. When that screen returns
 * RESULT_OK, the saved entry is removed, and an empty list shows the no-reply state.
 */
package com.l99.wwere.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewFragment;
import com.l99.wwere.activity.shout.Shout_View_Activity;
import com.l99.wwere.adapter.ShoutAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists replies loaded by task type ME_REPLY. An opened reply is removed when its screen reports
 * RESULT_OK for request REQUEST_CODE_SHOUT_VIEW.
 */
public class Me_Reply extends ListViewFragment implements
		AdapterView.OnItemClickListener {

	private ArrayList<Shout> mShouts;
	private ShoutAdapter mShoutAdapter;
	private int mPosition;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container,
				savedInstanceState);
		setTitle(R.string.title_me_replys);
		// The click listener is attached when the view is created, before any data arrives.
		// onItemClick reads mShouts, which is set only by a non-empty result.
		mListView.setOnItemClickListener(this);
		return super_root;
	}

	protected ObjectListTask getObjectListTask(final Context context,
			LoadingView loading, LoadRefreshView loadRefresh) {
		return new ObjectListTask(context,
				TownFileType.ME_REPLY, null, loading, loadRefresh) {

			public void handleResult(List<?> result) {
				// A null or empty result leaves mShouts and mShoutAdapter unset.
				if (result != null && !result.isEmpty()) {
					mShouts = (ArrayList<Shout>) result;
					mShoutAdapter = new ShoutAdapter(context, mShouts);
					mListView.setAdapter(mShoutAdapter);
					mListView.setSelection(1);
				}
			}
		};
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is the index into mShouts and is kept for removal on return.
		mPosition = (int) id;
		Shout shout = mShouts.get(mPosition);
		Shout_View_Activity.gotoShout_View_Activity(getActivity(), this, shout,
				mPosition);
	}

	/**
	 * Returns the fully qualified class name.
	 */
	public String toString() {
		return "com.l99.wwere.activity.me.Me_Reply";
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is checked before the request code, so any non-OK result returns without
		// reaching the superclass.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case Shout_View_Activity.REQUEST_CODE_SHOUT_VIEW:
				// Removes the reply at the last tapped index and refreshes the adapter. Removing
				// the last one switches the loading view to the no-reply message and image.
				mShouts.remove(mPosition);
				mShoutAdapter.notifyDataSetChanged();
				if (mShouts.size() == 0) {
					mLoading.onLoadEnd(false, R.string.nodata_me_reply,
							R.drawable.no_shout);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
}
