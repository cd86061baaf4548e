/*
 * Fetches a user list through the ObjectListTask built in getObjectListTask and binds it to a
 * NewBossAdapter. The task's handleResult stores the list in mUsers and registers this fragment as
 * the row click listener in the same step. onItemClick then reads mUsers, so it works on the list
 * from the latest non-empty load.
 */
package com.l99.wwere.activity.wwere;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewFragment;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.adapter.NewBossAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing users from list type TOP_WWERE_BOSS. Tapping a row opens that user's page.
 */
public class Wwere_Boss extends ListViewFragment implements AdapterView.OnItemClickListener {
	private ArrayList<User> mUsers;

	@Override
	public String toString() {
		return "com.l99.wwere.activity.wwere.Wwere_Boss";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(R.string.title_wwere_boss);
		return super_root;
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context, LoadingView loadingview, LoadRefreshView loadrefresh) {
		return new ObjectListTask(context, TownFileType.TOP_WWERE_BOSS, null, loadingview, loadrefresh) {
			@Override
			public void handleResult(List<?> result) {
				// A null or empty result changes nothing, so mUsers and the adapter keep the last
				// non-empty list.
				if (null != result && !result.isEmpty()) {
					// The cast is unchecked: for this list type the task must deliver User
					// objects, or reading them later throws ClassCastException.
					mUsers = (ArrayList<User>) result;
					NewBossAdapter adapter = new NewBossAdapter(context, mUsers);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(Wwere_Boss.this);
					mListView.setSelection(1);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The row id, not its position, indexes mUsers, so the adapter's item ids must equal list
		// indexes.
		User user = mUsers.get((int) id);
		User_Activity.gotoUser_Activity(getActivity(), this, user);
	}
}
