/*
 * Fragment page listing a user's check-ins. getObjectListTask posts the user id for
 * TownFileType.USER_CHECKIN, and the result fills a CheckInAdapter and enables item clicks, which
 * open the tapped check-in's shout view. The user id comes from the constructor when the pager
 * creates the fragment, and from the saved state after the framework rebuilds the fragment through
 * the empty constructor.
 */
package com.l99.wwere.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.l99.wwere.activity.base.ListViewFragment;
import com.l99.wwere.activity.shout.Shout_View_Activity;
import com.l99.wwere.adapter.CheckInAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class User_CheckIn extends ListViewFragment implements AdapterView.OnItemClickListener {
    private List<CheckIn> mCheckIns;

    protected String mUserId;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // After recreation the no-argument constructor leaves mUserId null, so it is restored from
        // the key written in onSaveInstanceState.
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
    public User_CheckIn() {

    }

    public User_CheckIn(String userid) {
        mUserId = userid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View super_root = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(null);
        return super_root;
    }


    @Override
    protected ObjectListTask getObjectListTask(final Context context, LoadingView loading, LoadRefreshView loadrefresh) {
        Bundle objectPostParas = new Bundle();
        objectPostParas.putString("uid", mUserId);
        return new ObjectListTask(context, TownFileType.USER_CHECKIN, objectPostParas, loading, loadrefresh) {

            @Override
            public void handleResult(List<?> result) {
                if (null != result && (!result.isEmpty())) {
                    // A null or empty result leaves mCheckIns unset and no click listener
                    // attached.
                    mCheckIns = (ArrayList<CheckIn>) result;
                    CheckInAdapter adapter = new CheckInAdapter(context, mCheckIns);
                    mListView.setAdapter(adapter);
                    // The click listener is attached only after data arrives, so mCheckIns is set
                    // whenever onItemClick runs.
                    mListView.setOnItemClickListener(User_CheckIn.this);
                    mListView.setSelection(1);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id serves as the list index and is also passed on as the check-in's position.
        int i = (int) id;
        CheckIn checkin = mCheckIns.get(i);
        Shout_View_Activity.gotoShout_View_Activity(getActivity(), this, checkin, i);
    }

    @Override
    public String toString() {
        return "com.l99.wwere.activity.user.User_CheckIn";
    }
}
