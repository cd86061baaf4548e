/*
 * Lists up to 90 check-ins at the village passed in by intent and opens the checked-in user's
 * profile on tap. getObjectListTask requests VILLAGE_USER by the village's local id, and
 * handleResult installs a UserAdapter over the returned check-ins.
 */
package com.l99.wwere.activity.village;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewActivity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.adapter.UserAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Village_User_Activity extends ListViewActivity implements
		AdapterView.OnItemClickListener {
	private ArrayList<CheckIn> mCheckIns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_who));
		// Rows are separated by a divider 6 pixels high.
		mListView.setDividerHeight(6);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context,
			LoadingView loading, LoadRefreshView loadrefresh) {
		Village village = (Village) getIntent().getExtras().getSerializable(
				"village");
		Bundle bundle = new Bundle();
		bundle.putString("local_id", String.valueOf(village.getLocalId()));
		bundle.putString("count", "90");

		return new ObjectListTask(context, TownFileType.VILLAGE_USER, bundle,
				loading, loadrefresh) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleResult(List<?> result) {
				// A null or empty result leaves the list untouched, so mCheckIns stays null.
				if (result != null && !result.isEmpty()) {
					mCheckIns = (ArrayList<CheckIn>) result;
					UserAdapter adapter = new UserAdapter(Village_User_Activity.this, mCheckIns);
					mListView.setAdapter(adapter);
					mListView.setSelection(1);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id indexes mCheckIns, and the whole CheckIn, not only its user, is handed to
		// gotoUser_Activity.
		CheckIn checkin = mCheckIns.get((int) id);
		User_Activity
				.gotoUser_Activity(this, null, checkin);
	}
}
