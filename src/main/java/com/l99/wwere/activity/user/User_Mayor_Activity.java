/*
 * Lists the villages for which a user is mayor and opens the village screen when a row is tapped.
 * The villages are fetched by an ObjectListTask of type USER_MAYOR, using the user id from the
 * launching intent's "uid" extra.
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

public class User_Mayor_Activity extends ListViewActivity implements AdapterView.OnItemClickListener {
  private ArrayList<Village> mVillages;
  private String userId;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.title_captain);
    mListView.setOnItemClickListener(this);
  }

  @Override protected ObjectListTask getObjectListTask(Context context, LoadingView loading, LoadRefreshView loadrefresh) {
    // The extra is read each time a task is built, so the launching intent must carry a "uid"
    // string in its extras.
    userId = this.getIntent().getExtras().getString("uid");
    Bundle bundle = new Bundle();
    bundle.putString("uid", userId);
    return new ObjectListTask(context, TownFileType.USER_MAYOR, bundle, loading, loadrefresh) {
      @Override
      public void handleResult(List<?> result) {
        // An empty or missing result returns early and leaves the list's adapter unchanged.
        if((null == result) || result.isEmpty()) {
          return;
        }

        mVillages = (ArrayList<Village>) result;
        MayorAdapter adapter = new MayorAdapter(User_Mayor_Activity.this, mVillages);
        mListView.setAdapter(adapter);
        mListView.setSelection(1);
      }
    };
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // The row id reported by the adapter is used as the index into mVillages.
    Village village = mVillages.get((int) id);
    Village_Activity.gotoVillage_Activity(this, null, village);
  }
}
