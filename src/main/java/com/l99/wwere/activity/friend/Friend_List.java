/*
 * Shows the signed-in user's friend list as one pager page, requesting FRIEND_ALL with the user's
 * id and a count of 100; rows have no tap action.
 */
package com.l99.wwere.activity.friend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewFragment;
import com.l99.wwere.adapter.FriendAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Friend_List extends ListViewFragment{

	/**
	 * Holds the last non-empty result; only handleResult sets it.
	 */
	private ArrayList<Friend> mFriends;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(R.string.title_friend_list);
		return super_root;
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context,
			LoadingView loading, LoadRefreshView loadrefresh) {
		
		Bundle bundle = new Bundle();
		// Both values go into the request bundle as strings, the count included.
		bundle.putString("uid", app.getUserID());
		bundle.putString("count", "100");
		
		return new ObjectListTask(context, TownFileType.FRIEND_ALL, bundle,
				loading, loadrefresh){
			@Override
			public void handleResult(List<?> result) {
				// A null or empty result leaves the list as it was; otherwise a new adapter
				// replaces any earlier one and position 1 is selected.
				if(result == null || result.isEmpty()){
					return;
				}
				
				mFriends = (ArrayList<Friend>) result;
				FriendAdapter adapter = new FriendAdapter(context, mFriends);
				mListView.setAdapter(adapter);
				mListView.setSelection(1);
			}
		};
	}
	
	@Override
	public String toString() {
		return "com.l99.wwere.activity.friend.Friend_List";
	}
}
