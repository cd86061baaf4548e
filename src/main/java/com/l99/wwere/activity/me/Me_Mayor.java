/*
 * Lists villages from an ObjectListTask of type ME_MAYOR, sent without arguments. A non-null,
 * non-empty result is bound through MayorAdapter, and only then is the row click listener
 * attached. Until that happens mVillages stays null and taps are not handled.
 */
package com.l99.wwere.activity.me;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewFragment;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.adapter.MayorAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists villages loaded by task type ME_MAYOR. Tapping a row opens that village.
 */
public class Me_Mayor extends ListViewFragment implements
		AdapterView.OnItemClickListener {

	private ArrayList<Village> mVillages;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container,
				savedInstanceState);
		setTitle(R.string.title_me_mayor);
		return super_root;
	}

	protected ObjectListTask getObjectListTask(final Context context,
			LoadingView loading, LoadRefreshView loadRefresh) {
		return new ObjectListTask(context, TownFileType.ME_MAYOR, null, loading,
				loadRefresh) {

			public void handleResult(List<?> result) {
				// A null or empty result leaves the list without an adapter or a click handler.
				if (result != null && !result.isEmpty()) {
					mVillages = (ArrayList<Village>) result;
					MayorAdapter adapter = new MayorAdapter(context, mVillages);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(Me_Mayor.this);
					// Row 1, not row 0, is selected after binding.
					mListView.setSelection(1);
				}
			}
		};
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id the adapter reports, not the position, picks the village from mVillages.
		Village village = mVillages.get((int) id);
		Village_Activity.gotoVillage_Activity(getActivity(), this, village);
	}

	/**
	 * Returns the fully qualified class name.
	 */
	public String toString() {
		return "com.l99.wwere.activity.me.Me_Mayor";
	}
}
