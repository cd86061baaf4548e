/*
 * Fetches check-ins through the ObjectListTask built in getObjectListTask and binds them to a
 * CheckInAdapter. handleResult stores the list in mCheckIns and registers the row click listener
 * together. Because of that, onItemClick reads a list set by the latest non-empty load before it
 * passes the tapped check-in to Shout_View_Activity.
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
 * Tab listing check-ins from list type TOP_WWERE_CHECKIN. Tapping a row opens that check-in's shout view.
 */
public class Wwere_CheckIn extends ListViewFragment implements AdapterView.OnItemClickListener {
	private List<CheckIn> mCheckIns;

	@Override
	public String toString() {
		return "com.l99.wwere.activity.wwere.Wwere_CheckIn";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(R.string.title_wwere_checkin);
		return super_root;
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context, LoadingView loadingview, LoadRefreshView loadrefresh) {
		// The list type is TOP_WWERE_CHECKIN. A null or empty result changes nothing, so mCheckIns keeps its last
		// non-empty list.
		return new ObjectListTask(context, TownFileType.TOP_WWERE_CHECKIN, null, loadingview, loadrefresh) {
			@Override
			public void handleResult(List<?> result) {
				if (null != result && !result.isEmpty()) {
					// The cast is unchecked: the task must deliver an ArrayList of CheckIn, and a
					// wrong element type only fails when an element is read.
					mCheckIns = (ArrayList<CheckIn>) result;
					CheckInAdapter adapter = new CheckInAdapter(context, mCheckIns);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(Wwere_CheckIn.this);
					mListView.setSelection(1);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The id serves both as the index into mCheckIns and as the index handed to
		// Shout_View_Activity, so the adapter's item ids must equal list indexes.
		int i = (int) id;
		CheckIn checkin = mCheckIns.get(i);
		Shout_View_Activity.gotoShout_View_Activity(getActivity(), this, checkin, i);
	}
}
