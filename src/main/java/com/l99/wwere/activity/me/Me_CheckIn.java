/*
 * The task sends the user id and binds the result through CheckInAdapter. mCheckIns, mAdapter and
 * mPosition are shared by handleResult, onItemClick and onActivityResult. The check-in opened last
 * is the one removed when its screen returns RESULT_OK.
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
import com.l99.wwere.adapter.CheckInAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the current user's check-ins. A check-in can be opened, and it is dropped from the list
 * when the opened screen reports RESULT_OK for request REQUEST_CODE_SHOUT_VIEW.
 */
public class Me_CheckIn extends ListViewFragment implements AdapterView.OnItemClickListener {

	private List<CheckIn> mCheckIns;
	private CheckInAdapter mAdapter;
	private int mPosition;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container,
				savedInstanceState);
		setTitle(R.string.title_me_checkin);
		return super_root;
	}

	protected ObjectListTask getObjectListTask(final Context context,
			LoadingView loading, LoadRefreshView loadRefresh) {

		// Task type ME_CHECKIN is scoped to the current user through the "uid" argument.
		Bundle args = new Bundle();
		args.putString("uid",
				String.valueOf(app.getUserID()));
		return new ObjectListTask(context, TownFileType.ME_CHECKIN,
				args, loading, loadRefresh) {

			public void handleResult(List<?> result) {
				// A null or empty result leaves mCheckIns and mAdapter unset and attaches no click
				// listener.
				if (result != null && !result.isEmpty()) {
					mCheckIns = (ArrayList<CheckIn>) result;
					mAdapter = new CheckInAdapter(context, mCheckIns);
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(Me_CheckIn.this);
					mListView.setSelection(1);
				}
			}
		};
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id becomes the list index. mPosition must still hold it when onActivityResult
		// runs, and a later tap before the result arrives would overwrite it.
		mPosition = (int) id;
		CheckIn checkin = mCheckIns.get(mPosition);
		Shout_View_Activity.gotoShout_View_Activity(getActivity(), this,
				checkin, mPosition);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case Shout_View_Activity.REQUEST_CODE_SHOUT_VIEW:
			if (Activity.RESULT_OK == resultCode) {
				// Removes the entry from the list handed to the adapter, then notifies the adapter
				// so the row disappears.
				mCheckIns.remove(mPosition);
				mAdapter.notifyDataSetChanged();
				// Removing the last check-in switches the loading view to its no-data message and
				// image.
				if (mCheckIns.size() == 0) {
					mLoading.onLoadEnd(false, R.string.nodata_me_checkin,
							R.drawable.no_checkin);
				}
			}
			break;
		default:
			// Other request codes go to the superclass. A non-OK result for the shout view request
			// changes nothing.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	public String toString() {
		return "com.l99.wwere.activity.me.Me_CheckIn";
	}
}
