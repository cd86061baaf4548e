/*
 * Lists up to 90 shouts of a village and opens a tapped shout in Shout_View_Activity, waiting for
 * its result. When that screen returns RESULT_OK, the shout at mPosition is removed from the list.
 * If the list becomes empty, this screen finishes at once with RESULT_OK. Otherwise back reports
 * RESULT_OK if any shout was removed, so the caller learns that the village's shouts changed.
 */
package com.l99.wwere.activity.village;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewActivity;
import com.l99.wwere.activity.shout.Shout_View_Activity;
import com.l99.wwere.adapter.ShoutAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Village_Shout_Activity extends ListViewActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Becomes true once a shout has been removed; onBackPressed reads it.
	 */
	private boolean mIsDataChanged = false;
	private int mPosition;
	private ArrayList<Shout> mShouts;
	private ShoutAdapter mShoutAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_village_shout));
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context,
			LoadingView loading, LoadRefreshView loadrefresh) {
		Village village = (Village) getIntent().getExtras().getSerializable(
				"village");
		Bundle bundle = new Bundle();
		bundle.putString("local_id", String.valueOf(village.getLocalId()));
		// The count goes as the string "90", the same limit that Village_User_Activity uses.
		bundle.putString("count", "90");

		return new ObjectListTask(context, TownFileType.VILLAGE_SHOUT, bundle,
				loading, loadrefresh) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleResult(List<?> result) {
				// A null or empty result leaves the list as it was and creates no adapter.
				if (result != null && !result.isEmpty()) {
					mShouts = (ArrayList<Shout>) result;
					mShoutAdapter = new ShoutAdapter(Village_Shout_Activity.this,
							mShouts);
					mListView.setAdapter(mShoutAdapter);
					mListView.setSelection(1);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, is used as the index into mShouts.
		mPosition = (int) id;
		Shout shout = mShouts.get(mPosition);
		// mPosition is remembered so the result for REQUEST_CODE_SHOUT_VIEW removes the same shout.
		Shout_View_Activity.gotoShout_View_Activity(this, null, shout,
				mPosition);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK is ignored, for every request code.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case Shout_View_Activity.REQUEST_CODE_SHOUT_VIEW:
				mShouts.remove(mPosition);
				mShoutAdapter.notifyDataSetChanged();
				mIsDataChanged = true;
				// For example, removing the only remaining shout leaves a size of 0, so the screen
				// closes with RESULT_OK and an empty intent.
				if (0 == mShouts.size()) {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					finish();
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		if (mIsDataChanged) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
		}
		
		super.onBackPressed();
	}
}
