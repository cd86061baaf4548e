/*
 * Loads like entries through an ObjectListTask and binds them to a LikeAdapter. onItemClick stores
 * the tapped index in mPosition, then opens Village_Activity or User_MedalPager_Activity. When the
 * medal pager returns RESULT_OK, onActivityResult writes the returned flag back into the same
 * entry through mPosition. That order must hold, and mLikes must still be the same list when the
 * result arrives.
 */
package com.l99.wwere.activity.wwere;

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
import com.l99.wwere.bussiness.bin.Medal;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing likes from list type TOP_WWERE_LIKE. Each like holds either a village or a medal, and its like
 * flag is updated when the opened screen returns.
 */
public class Wwere_Like extends ListViewFragment implements AdapterView.OnItemClickListener {
	private ArrayList<Like> mLikes;
	/**
	 * Index of the last tapped entry, set by onItemClick and read by updataLikeFlag.
	 */
	private int mPosition;

	@Override
	public String toString() {
		return "com.l99.wwere.activity.wwere.Wwere_Like";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(R.string.title_wwere_like);
		return super_root;
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context, LoadingView loadingview, LoadRefreshView loadrefresh) {
		// The list type is TOP_WWERE_LIKE. A null or empty result keeps the previous mLikes and adapter.
		return new ObjectListTask(context, TownFileType.TOP_WWERE_LIKE, null, loadingview, loadrefresh) {
			@Override
			public void handleResult(List<?> result) {
				if (null != result && !result.isEmpty()) {
					mLikes = (ArrayList<Like>) result;
					LikeAdapter adapter = new LikeAdapter(context, mLikes);
					mListView.setAdapter(adapter);
					mListView.setOnItemClickListener(Wwere_Like.this);
					mListView.setSelection(1);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mPosition = (int) id;
		Like like = mLikes.get(mPosition);
		// Any type other than TYPE_VILLAGE is treated as a medal, both here and in updataLikeFlag.
		if (like.getType() == Like.TYPE_VILLAGE) {
			Village village = like.getVillage();
			Village_Activity.gotoVillage_Activity(getActivity(), this, village);
		} else {
			// The medal pager takes a list, so the one medal is wrapped in a one-element list
			// opened at index 0.
			ArrayList<Parcelable> medals = new ArrayList<Parcelable>();
			medals.add(like.getMedal());
			User_MedalPager_Activity.gotoUser_Medal_Pager_Activity(getActivity(), this, medals, 0, true);
		}
	}

	/**
	 * Picks village or medal with the same type test as onItemClick and sets likeFlag on that
	 * object inside mLikes, so the change is held in the list object the adapter was built on.
	 */
	private void updataLikeFlag(int likeFlag) {
		Like like = mLikes.get(mPosition);
		if (like.getType() == Like.TYPE_VILLAGE) {
			Village village = like.getVillage();
			village.setLikeFlag(likeFlag);
		} else {
			Medal medal = like.getMedal();
			medal.setLikeFlag(likeFlag);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only the medal pager's request code is handled here; every other request code goes to
		// the base class.
		case User_MedalPager_Activity.REQUEST_CODE_LIKE:
			if (Activity.RESULT_OK == resultCode) {
				// On RESULT_OK the Intent must carry a non-empty "like_flags" array; only element
				// 0 is read, matching the single medal that was sent.
				int[] like_flags = data.getIntArrayExtra("like_flags");
				updataLikeFlag(like_flags[0]);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
