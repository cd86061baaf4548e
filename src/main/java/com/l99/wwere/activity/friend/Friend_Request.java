/*
 * Fragment that lists incoming friend requests. The ListViewFragment base obtains a loader from
 * getObjectListTask, whose handleResult fills the list with a FriendRequestAdapter, and tapping a
 * row opens that friend's profile.
 */
package com.l99.wwere.activity.friend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewFragment;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.adapter.FriendRequestAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Friend_Request extends ListViewFragment implements AdapterView.OnItemClickListener{
    
    /**
     * Set only by handleResult and read by onItemClick, so it stays null until a non-empty result
     * arrives.
     */
    private ArrayList<Friend> mFriends;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View super_root = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.title_friend_request);
        return super_root;
    }
    
    @Override
    protected ObjectListTask getObjectListTask(Context context, LoadingView loading, LoadRefreshView loadrefresh) {
        return new ObjectListTask(context, TownFileType.FRIEND_REQUEST, null, loading, loadrefresh) {
            @Override
            public void handleResult(List<?> result) {
                // A null or empty result leaves the list with no adapter and no click listener, so
                // rows cannot be tapped.
                if (result == null || result.isEmpty()) return;
                mFriends = (ArrayList<Friend>)result; 
                FriendRequestAdapter adapter = new FriendRequestAdapter(context, mFriends);
                mListView.setAdapter(adapter);
                mListView.setOnItemClickListener(Friend_Request.this);
                mListView.setSelection(1);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The row id is used as an index into mFriends, so this relies on the adapter's item ids
        // matching list positions.
        Friend friend = mFriends.get((int)id);
        User_Activity.gotoUser_Activity(getActivity(), this, friend);
    }
    
    


    @Override
    public String toString() {
        // Returns the fully qualified class name as a fixed string rather than the default object
        // description.
        return "com.l99.wwere.activity.friend.Friend_Request";
    }
}
