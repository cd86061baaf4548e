/*
 * Shows a user's liked items, each either a village or a medal, in a list loaded by an
 * ObjectListTask of type USER_LIKE keyed by the user id. The user id comes from the constructor
 * and is kept across recreation in the saved state under "userid". Tapping an item opens the
 * village screen or a one-medal pager. The tapped index is kept in mPosition, so the like flag the
 * pager returns in onActivityResult is written back onto that same item.
 */
package com.l99.wwere.activity.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.l99.wwere.activity.base.ListViewFragment;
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

public class User_Like extends ListViewFragment implements AdapterView.OnItemClickListener {
  private ArrayList<Like> mLikes;
  /**
   * Index of the last tapped item; onActivityResult relies on it still pointing at the item whose
   * pager just closed.
   */
  private int mPosition;

  protected String mUserId;

  @Override
  public void onCreate(Bundle inState) {
    super.onCreate(inState);
    if(null != inState) {
      // Restores the id written by onSaveInstanceState, since the no-argument constructor used on
      // recreation leaves it null.
      mUserId = inState.getString("userid");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("userid", mUserId);
  }

  public User_Like() {
  }

  public User_Like(String userid) {
    this.mUserId = userid;
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View super_root = super.onCreateView(inflater, container, savedInstanceState);
    setTitle(null);
    return super_root;

  }

  @Override protected ObjectListTask getObjectListTask(Context context, LoadingView loading, LoadRefreshView loadrefresh) {
    Bundle bundle = new Bundle();
    bundle.putString("uid", mUserId);
    return new ObjectListTask(context, TownFileType.USER_LIKE, bundle, loading, loadrefresh) {
      @Override
      public void handleResult(List<?> result) {
        // An empty or missing result leaves the list without an adapter or click listener, so
        // onItemClick never runs while mLikes is null.
        if((null == result) || result.isEmpty()) {
          return;
        }

        mLikes = (ArrayList<Like>) result;
        LikeAdapter adapter = new LikeAdapter(context, mLikes);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(User_Like.this);
        mListView.setSelection(1);
      }
    };
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    mPosition = (int) id;
    Like like = mLikes.get(mPosition);
    if(like.getType() == Like.TYPE_VILLAGE) {
      Village village = like.getVillage();
      Village_Activity.gotoVillage_Activity(getActivity(), this, village);
    } else {
      // The pager is given a one-element list, so the flags array it returns holds only this
      // medal's flag, at index 0.
      ArrayList<Parcelable> list = new ArrayList<Parcelable>();
      list.add(like.getMedal());
      User_MedalPager_Activity.gotoUser_Medal_Pager_Activity(getActivity(), this, list, 0, true);
    }
  }

  private void updataLikeFlag(int likeFlag) {
    Like like = mLikes.get(mPosition);
    if(like.getType() == Like.TYPE_VILLAGE) {
      like.getVillage().setLikeFlag(likeFlag);
    } else {
      like.getMedal().setLikeFlag(likeFlag);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch(requestCode) {
      case User_MedalPager_Activity.REQUEST_CODE_LIKE:
        if(Activity.RESULT_OK == resultCode) {
          int[] likeflags = data.getIntArrayExtra(User_MedalPager_Activity.KEY_LIKE_FLAGS);
          // likeflags[0] is that single medal's flag; updataLikeFlag writes it to the item at
          // mPosition.
          updataLikeFlag(likeflags[0]);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }

  }

  @Override
  public String toString() {
    return "com.l99.wwere.activity.user.User_Like";
  }
}
