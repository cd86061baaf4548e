/*
 * Fetches medals through the ObjectListTask built in getObjectListTask and binds them to a
 * NewMedalAdapter. handleResult stores the list in mMedals and registers the row click listener in
 * the same step. onItemClick looks up the tapped medal in that list and opens User_Activity for
 * the user the medal returns.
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
import com.l99.wwere.adapter.NewMedalAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Medal;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing medals from list type TOP_WWERE_MEDAL. Tapping a row opens the medal owner's user page, not a
 * medal view.
 */
public class Wwere_Medal extends ListViewFragment implements AdapterView.OnItemClickListener {
	private List<Medal> mMedals;

	@Override
	public String toString() {
		return "com.l99.wwere.activity.wwere.Wwere_Medal";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(R.string.title_wwere_medal);
		return super_root;
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context, LoadingView loadingview, LoadRefreshView loadrefresh) {
		// The list type is TOP_WWERE_MEDAL. A null or empty result keeps the previous mMedals and adapter.
		return new ObjectListTask(context, TownFileType.TOP_WWERE_MEDAL, null, loadingview, loadrefresh) {
			@Override
			public void handleResult(List<?> result) {
				if (null != result && !result.isEmpty()) {
					// The cast is unchecked: the task must deliver an ArrayList of Medal, and a
					// wrong element type only fails when an element is read.
					mMedals = (ArrayList<Medal>) result;
					NewMedalAdapter adapter = new NewMedalAdapter(context, mMedals);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(Wwere_Medal.this);
					mListView.setSelection(1);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The row id indexes mMedals, so the adapter's item ids must equal list indexes; the
		// medal's getUser() is then passed to User_Activity.
		Medal medal = mMedals.get((int) id);
		User user = medal.getUser();
		User_Activity.gotoUser_Activity(getActivity(), this, user);
	}
}
