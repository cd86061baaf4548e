/*
 * Shows the list of things friends liked, where each entry is either a village or a medal. A tap
 * opens the village screen or a one-medal pager. The tapped index is kept in mPosition, so a like
 * flag that comes back from the medal pager is written onto that same entry.
 */
package com.l99.wwere.activity.friend;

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

public class Friend_Like extends ListViewFragment implements AdapterView.OnItemClickListener{

	private ArrayList<Like> mLikes;
	
	/**
	 * Index of the last tapped entry, read again when a result comes back.
	 */
	private int mPosition;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View super_root = super.onCreateView(inflater, container, savedInstanceState);
		setTitle(R.string.title_friend_like);
		return super_root;
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context,
			LoadingView loading, LoadRefreshView loadrefresh) {
		return new ObjectListTask(context, TownFileType.FRIEND_LIKE, null,
				loading, loadrefresh){
			@Override
			public void handleResult(List<?> result) {
				if(result == null || result.isEmpty()){
					return;
				}
				
				mLikes = (ArrayList<Like>) result;
				LikeAdapter adapter = new LikeAdapter(context, mLikes);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(Friend_Like.this);
				mListView.setSelection(1);
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// As in the other lists, the row id is used as the index into mLikes.
		mPosition = (int) id;
		Like like = mLikes.get(mPosition);
		if(like.getType() == Like.TYPE_VILLAGE){
			Village village = like.getVillage();
			Village_Activity.gotoVillage_Activity(getActivity(), Friend_Like.this, village);
		}else{
			// The medal pager gets a list that holds only this medal, and it starts at index 0.
			ArrayList<Parcelable> medals = new ArrayList<Parcelable>();
			medals.add(like.getMedal());
			User_MedalPager_Activity.gotoUser_Medal_Pager_Activity(getActivity(), Friend_Like.this, medals, 0, true);
		}
	}
	
	/**
	 * Writes the returned flag onto the village or the medal of the remembered entry, choosing
	 * between them with the same type test as onItemClick.
	 */
	private void updataLikeFlag(int likeFlag){
		Like like = mLikes.get(mPosition);
		if(like.getType() == Like.TYPE_VILLAGE){
			like.getVillage().setLikeFlag(likeFlag);
		}else{
			like.getMedal().setLikeFlag(likeFlag);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case User_MedalPager_Activity.REQUEST_CODE_LIKE:
			if(Activity.RESULT_OK == resultCode){
				// Only one medal was sent to the pager, so only the first returned flag applies;
				// other request codes go to the base class.
				int[] likes = data.getIntArrayExtra("like_flags");
				updataLikeFlag(likes[0]);
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	@Override
	public String toString() {
		return "com.l99.wwere.activity.friend.Friend_Like";
	}
}
