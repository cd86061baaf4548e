/*
 * Shows a user's medals in a grid loaded by an ObjectListTask of type USER_MEDAL, and counts the
 * medals whose medal flag is 1 in the title. Only flag-1 medals are collected into mList, which is
 * the list the pager receives; tapping any other medal shows a dialog instead. When the pager
 * returns, its like flags are in mList order and are mapped back onto mMedals.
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

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.GridViewFragment;
import com.l99.wwere.activity.me.Me_Medal;
import com.l99.wwere.adapter.MedalAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Medal;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class User_Medal extends GridViewFragment implements AdapterView.OnItemClickListener {
  private ArrayList<Medal> mMedals;
  /**
   * Medals with flag 1, in mMedals order; a medal's index here is its page position in the pager.
   */
  private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

  protected String mUserId;

  public User_Medal() {
  }

  public User_Medal(String userid) {
    this.mUserId = userid;
  }

  @Override
  public void onCreate(Bundle inState) {
    super.onCreate(inState);
    if(null != inState) {
      mUserId = inState.getString("userid");
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("userid", mUserId);
  }

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View super_root = super.onCreateView(inflater, container, savedInstanceState);
    setTitle(null);
    return super_root;
  }

  @Override protected ObjectListTask getObjectListTask(Context context, LoadingView loading) {
    Bundle bundle = new Bundle();
    bundle.putString("uid", mUserId);
    return new ObjectListTask(context, TownFileType.USER_MEDAL, bundle, loading, null) {
      @Override
      public void handleResult(List<?> result) {
        if((null == result) || result.isEmpty()) {
          // Clearing the adapter empties the grid when the user has no medals.
          mGridView.setAdapter(null);
          return;
        }

        mMedals = (ArrayList<Medal>) result;
        for(Medal medal : mMedals) {
          if(1 == medal.getMedalFlag()) {
            mList.add(medal);
          }
        }

        // With three flag-1 medals the title reads as the medal title followed by " (3)".
        User_Medal.this.setTitle(String.format("%s (%d)", context.getString(R.string.title_me_medal), mList.size()));
        MedalAdapter adapter = new MedalAdapter(context, mMedals);
        mGridView.setAdapter(adapter);
        mGridView.setOnItemClickListener(User_Medal.this);
        mGridView.setSelection(0);
      }
    };
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The row id is used as the index into mMedals.
    Medal medal = mMedals.get((int) id);
    if(1 == medal.getMedalFlag()) {
      // indexOf finds this medal's place among the flag-1 medals, which is the page the pager
      // starts on.
      int index = mList.indexOf(medal);
      User_MedalPager_Activity.gotoUser_Medal_Pager_Activity(getActivity(), this, mList, index, false);
    } else {
      getActivity().showDialog(Me_Medal.DIALOG_MEDAL_NOT_RELEASE);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch(requestCode) {
      case User_MedalPager_Activity.REQUEST_CODE_LIKE:
        if(Activity.RESULT_OK == resultCode) {
          int[] flags = data.getIntArrayExtra(User_MedalPager_Activity.KEY_LIKE_FLAGS);
          updataLikeFlags(flags);
        }
        break;
      default:
        super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Walks mMedals with a separate counter over flag-1 medals only, because flags follows mList
   * order. For medal flags 1,0,1 the first medal gets flags[0], the second is skipped, and the
   * third gets flags[1].
   */
  private void updataLikeFlags(int[] flags) {
    int index = 0;
    for(int i = 0, n = mMedals.size(); i < n; i ++) {
      Medal medal = mMedals.get(i);
      if(1 == medal.getMedalFlag()) {
        medal.setLikeFlag(flags[index]);
        index ++;
      }
    }
  }

  @Override
  public String toString() {
    return "com.l99.wwere.activity.user.User_Medal";
  }
}
