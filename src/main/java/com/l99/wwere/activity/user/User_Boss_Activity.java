/*
 * Lists the villages for the user whose id arrives as the uid extra, loads them with an
 * ObjectListTask of type USER_BOSS, and opens a village's screen when a row is tapped.
 * getObjectListTask, called by the ListViewActivity base, reads the uid, keeps the loaded villages
 * in mVillages and puts a MayorAdapter over them. onItemClick then looks up the village by the row
 * id.
 */
package com.l99.wwere.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewActivity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.adapter.MayorAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class User_Boss_Activity extends ListViewActivity implements AdapterView.OnItemClickListener{
    private String userId;
    private ArrayList<Village> mVillages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_king);
        mListView.setOnItemClickListener(this);
    }

    @Override
    protected ObjectListTask getObjectListTask(final Context context, final LoadingView loading, final LoadRefreshView loadrefresh) {
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("uid");
        Bundle objectPostParas = new Bundle();
        objectPostParas.putString("uid", userId);

        return new ObjectListTask(context, TownFileType.USER_BOSS, objectPostParas, loading, loadrefresh) {
            @Override
            public void handleResult(List<?> result) {
                // A null or empty result leaves the list and mVillages unchanged.
                if (result != null && (!result.isEmpty())) {
                    mVillages = (ArrayList<Village>) result;
                    MayorAdapter adapter = new MayorAdapter(User_Boss_Activity.this, mVillages);
                    mListView.setAdapter(adapter);
                    mListView.setSelection(1);
                }
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id, not the position, is used as the index into mVillages.
        Village village = mVillages.get((int) id);
        Village_Activity.gotoVillage_Activity(this, null, village);
    }
}
