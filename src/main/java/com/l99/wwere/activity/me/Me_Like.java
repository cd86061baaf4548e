/*
 * Shows the user's liked villages and medals from an ObjectListTask of type ME_LIKE. Each loaded
 * item's village or medal is marked liked before binding through LikeAdapter. A tap opens a
 * village screen or a one-medal pager and records the index in mPosition. When either screen
 * returns a first like flag of 0, that entry is removed from mLikes.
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

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewFragment;
import com.l99.wwere.activity.user.User_MedalPager_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.adapter.LikeAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Like;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * This Fragment show villages and medals user like
 */
public class Me_Like extends ListViewFragment implements AdapterView.OnItemClickListener {

	private LikeAdapter mAdapter;
	private ArrayList<Like> mLikes;
	private int mPosition;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container,
				savedInstanceState);
		setTitle(R.string.title_me_like);
		return super_root;
	}

	protected ObjectListTask getObjectListTask(final Context context,
			LoadingView loading, LoadRefreshView loadRefresh) {
		return new ObjectListTask(context,
				TownFileType.ME_LIKE, null, loading, loadRefresh) {
			public void handleResult(List<?> result) {
				if (result != null && !result.isEmpty()) {
					mLikes = (ArrayList<Like>) result;

					// Every item here is liked, so its wrapped object gets like flag 1 before any
					// detail screen receives it. Any type other than TYPE_VILLAGE is treated as a
					// medal.
					for (Like like : mLikes) {
						if (like.getType() == Like.TYPE_VILLAGE) {
							like.getVillage().setLikeFlag(1);
						} else {
							like.getMedal().setLikeFlag(1);
						}
					}
					mAdapter = new LikeAdapter(context, mLikes);
					mListView.setAdapter(mAdapter);
					mListView.setOnItemClickListener(Me_Like.this);
					mListView.setSelection(1);
				}
			}
		};
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is the index into mLikes and is kept so onActivityResult can remove the same
		// entry.
		mPosition = (int) id;
		Like like = mLikes.get(mPosition);
		if (like.getType() == Like.TYPE_VILLAGE) {
			Village village = like.getVillage();
			Village_Activity.gotoVillage_Activity(getActivity(), this, village);
		} else {
			// The medal pager receives a one-element list and starts at index 0.
			ArrayList<Parcelable> list = new ArrayList<Parcelable>();
			list.add(like.getMedal());
			User_MedalPager_Activity.gotoUser_Medal_Pager_Activity(
					getActivity(), this, list, 0, true);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// REQUEST_CODE_LIKE comes back from the medal pager and REQUEST_CODE_VILLAGE from the village
		// screen. Both must return a non-empty "like_flags" array on RESULT_OK.
		case User_MedalPager_Activity.REQUEST_CODE_LIKE:
		case Village_Activity.REQUEST_CODE_VILLAGE:
			if (Activity.RESULT_OK == resultCode) {
				// Only the first element is read. A null extra or an empty array would fail here.
				int[] like_flags = data.getIntArrayExtra("like_flags");
				// A flag of 0 means the item is no longer liked, so it leaves this list. An empty
				// list then shows the no-like state.
				if (like_flags[0] == 0) {
					// Removes the entry at the index saved on the last tap, then refreshes the
					// adapter.
					mLikes.remove(mPosition);
					mAdapter.notifyDataSetChanged();
					if (mLikes.size() == 0) {

						mLoading.onLoadEnd(false, R.string.nodata_me_like,
								R.drawable.no_like);
					}
				}
			}
			break;
		default:
			// Any other request code is passed to the superclass.
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	public String toString() {
		return "com.l99.wwere.activity.me.Me_Like";
	}
}
