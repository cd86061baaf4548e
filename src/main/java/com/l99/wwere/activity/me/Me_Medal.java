/*
 * Shows the current user's medals in a grid, with a label above it. The loaded list is kept whole
 * in mMedals. Medals whose medal flag is 1 are copied in order to mList, which sets the title
 * count and the label text. A tap on a flagged medal opens a pager over mList. Any other tap asks
 * the host activity for dialog DIALOG_MEDAL_NOT_RELEASE. Like flags returned from the pager are
 * written back onto the flagged medals in the same order.
 */
package com.l99.wwere.activity.me;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.GridViewFragment;
import com.l99.wwere.activity.user.User_MedalPager_Activity;
import com.l99.wwere.adapter.MedalAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Medal;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Me_Medal extends GridViewFragment implements AdapterView.OnItemClickListener {

	/**
	 * Me_Activity matches this id in onCreateDialog, so it must not clash with other dialog ids
	 * that activity handles.
	 */
	public static final int DIALOG_MEDAL_NOT_RELEASE = 0;

	private ArrayList<Medal> mMedals;
	/**
	 * Holds only the flagged medals, in their order in mMedals. updataLikeFlags relies on that
	 * order to pair them with returned flags.
	 */
	private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

	private TextView mMedalLabel;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container,
				savedInstanceState);
		RelativeLayout gridview_container = (RelativeLayout) super_root
				.findViewById(R.id.gridview_container);
		mMedalLabel = (TextView) inflater.inflate(R.layout.layout_medal_label,
				null);
		// The label is inserted as the container's first child.
		gridview_container.addView(mMedalLabel, 0);
		mMedalLabel.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The grid is anchored below R.id.medal_label, so it sits under the label only if the
		// inflated label carries that id.
		params.addRule(RelativeLayout.BELOW, R.id.medal_label);
		mGridView.setLayoutParams(params);
		setTitle(R.string.title_me_medal);
		return super_root;
	}

	protected ObjectListTask getObjectListTask(final Context context,
			LoadingView loading) {
		Bundle args = new Bundle();
		args.putString("uid",
				String.valueOf(app.getUserID()));

		// Task type ME_MEDAL is scoped to the current user and has no refresh view.
		return new ObjectListTask(context, TownFileType.ME_MEDAL,
				args, loading, null) {

			public void handleResult(List<?> result) {
				if (result != null && !result.isEmpty()) {
					mMedals = (ArrayList<Medal>) result;
					for (Medal medal : mMedals) {
						if (1 == medal.getMedalFlag()) {
							mList.add(medal);
						}
					}

					// Shows the flagged count in the title. For example, three flagged medals give
					// the base title followed by "(3)".
					setTitle(String.format("%s (%d)", context
							.getString(R.string.title_me_medal), mList.size()));

					MedalAdapter adapter = new MedalAdapter(context, mMedals);
					mGridView.setAdapter(adapter);
					mGridView.setOnItemClickListener(Me_Medal.this);
					mGridView.setSelection(0);
					// With no flagged medals the label shows the release_medal_null text.
					// Otherwise the count fills the release_medal_format string.
					if (mList.isEmpty()) {
						mMedalLabel.setText(R.string.release_medal_null);
					} else {
						String format = context
								.getString(R.string.release_medal_format);
						mMedalLabel.setText(String.format(format, mList.size()));
					}
				} else {
					// Unlike the list fragments, a null or empty result clears the grid's adapter.
					mGridView.setAdapter(null);
				}
			}
		};
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id, not the position, indexes mMedals.
		Medal medal = mMedals.get((int) id);
		if (1 == medal.getMedalFlag()) {
			// The same instance was added to mList, so indexOf finds its place in the pager's
			// list.
			int index = mList.indexOf(medal);
			User_MedalPager_Activity.gotoUser_Medal_Pager_Activity(
					getActivity(), this, mList, index, false);
		} else {
			// Not-released medals open no pager. The host activity builds this dialog.
			getActivity().showDialog(DIALOG_MEDAL_NOT_RELEASE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case User_MedalPager_Activity.REQUEST_CODE_LIKE:
			if (Activity.RESULT_OK == resultCode) {
				int[] like_flags = data.getIntArrayExtra("like_flags");
				updataLikeFlags(like_flags);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	/**
	 * Walks all medals and gives the k-th flagged medal like_flags[k]. For example, flags [1,0,1]
	 * with like_flags [1,0] set the first medal's like flag to 1 and the third's to 0. like_flags
	 * must hold at least one entry per flagged medal.
	 */
	private void updataLikeFlags(int[] like_flags) {
		int count = 0;
		for (int i = 0, n = mMedals.size(); i < n; ++i) {
			Medal medal = mMedals.get(i);
			if (1 == medal.getMedalFlag()) {
				medal.setLikeFlag(like_flags[count]);
				++count;
			}
		}
	}

	public String toString() {
		return "com.l99.wwere.activity.me.Me_Medal";
	}
}
