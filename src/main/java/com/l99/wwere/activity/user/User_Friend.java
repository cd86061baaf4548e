/*
 * Fragment page listing a user's friends. getObjectListTask posts the user id for
 * TownFileType.USER_FRIEND, and a non-empty result fills a FriendAdapter. The user id comes from
 * the constructor when the pager creates the fragment, and from the saved state after the
 * framework rebuilds it through the empty constructor.
 */
package com.l99.wwere.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.wwere.activity.base.ListViewFragment;
import com.l99.wwere.adapter.FriendAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class User_Friend extends ListViewFragment {
    private ArrayList<Friend> mFriends;

    protected String mUserId;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // After recreation mUserId would otherwise be null, so it is restored from the key written
        // in onSaveInstanceState.
        if (inState != null) {
            mUserId = inState.getString("userid");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("userid", mUserId);
    }

    /**
     * Used when the framework recreates the fragment; mUserId then comes from the saved state.
     */
    public User_Friend() {

    }

    public User_Friend(String userid) {
        mUserId = userid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View super_root = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(null);
        return super_root;
    }

    @Override
    protected ObjectListTask getObjectListTask(final Context context, final LoadingView loading, final LoadRefreshView loadrefresh) {
        Bundle objectPostParas = new Bundle();
        objectPostParas.putString("uid", mUserId);
        return new ObjectListTask(context, TownFileType.USER_FRIEND, objectPostParas, loading, loadrefresh) {

            @Override
            public void handleResult(List<?> result) {
                // A null or empty result leaves the list without an adapter and mFriends unset.
                if (null != result && (!result.isEmpty())) {
                    mFriends = (ArrayList<Friend>) result;
                    FriendAdapter adapter = new FriendAdapter(context, mFriends);
                    mListView.setAdapter(adapter);
                    mListView.setSelection(1);
                }
            }
        };
    }

    @Override
    public String toString() {
        return "com.l99.wwere.activity.user.User_Friend";
    }
}
