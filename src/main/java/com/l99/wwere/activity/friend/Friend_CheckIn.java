/*
 * Shows the friends' check-in list as one pager page. It asks the base list fragment's task for
 * FRIEND_CHECKIN data with no extra parameters, fills the list when the data arrives, and opens a
 * shout view for a tapped row.
 */
package com.l99.wwere.activity.friend;

import android.content.Context;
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

public class Friend_CheckIn extends ListViewFragment implements AdapterView.OnItemClickListener{

	/**
	 * Set only by handleResult, and read by onItemClick; it stays null until a non-empty result
	 * arrives.
	 */
	private List<CheckIn> mCheckIns;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(R.string.title_friend_checkin);
		return super_root;
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context,
			LoadingView loading, LoadRefreshView loadrefresh) {
		return new ObjectListTask(context, TownFileType.FRIEND_CHECKIN, null,
				loading, loadrefresh){
			@Override
			public void handleResult(List<?> result) {
				// A null or empty result leaves the list without an adapter or a click listener.
				if(result == null || result.isEmpty()){
					return;
				}
				mCheckIns = (ArrayList<CheckIn>) result;
				CheckInAdapter adapter = new CheckInAdapter(context, mCheckIns);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(Friend_CheckIn.this);
				// Position 1, not 0, is selected once the adapter is set.
				mListView.setSelection(1);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, is used as the index into mCheckIns, so the adapter's ids
		// must equal list indexes; the same index is passed on to the shout view.
		int index = (int) id;
		CheckIn checkin = mCheckIns.get(index);
		
		Shout_View_Activity.gotoShout_View_Activity(getActivity(), this, checkin, index);
	}
	
	@Override
	public String toString() {
		return "com.l99.wwere.activity.friend.Friend_CheckIn";
	}
}
