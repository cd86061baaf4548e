/*
 * Shows one of three ranking lists, chosen by the int extra under KEY_TOP_TYPE: hot villages, new
 * villages, or users by GDP. getObjectListTask reads that extra into mTopType and builds an
 * ObjectListTask whose handleResult stores the fetched list and binds the matching adapter.
 * onCreate then titles the screen, and onItemClick opens the village or user at the tapped row
 * from the stored list. mTopType is shared state that every step switches on, so the one extra
 * picks the fetch, the title and the click target together.
 */
package com.l99.wwere.activity.wwere;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewActivity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.adapter.TopHotVillageAdapter;
import com.l99.wwere.adapter.TopNewVillageAdapter;
import com.l99.wwere.adapter.TopUserGDPAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.List;

/**
 * 村子环球风云榜单
 */
public class Wwere_Tops_Activity extends ListViewActivity implements AdapterView.OnItemClickListener 
{
	public static final String KEY_TOP_TYPE = "top_type";
	
    public static final int TYPE_TOP_VILLAGE_HOT = 0;
    
    public static final int TYPE_TOP_VILLAGE_NEW = 1;
    
    public static final int TYPE_TOP_USER_GDP = 2;

    /**
     * Set only in getObjectListTask; a value outside 0..2 matches no case anywhere, so there is no
     * task, no title and no click action.
     */
    private int mTopType;
    
    private List<Village> mVillages;
    
    private List<User> mUsers;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// mTopType is read here after super.onCreate, so the title depends on getObjectListTask
		// having already run inside it; otherwise the field is still 0 and the hot-village title
		// is chosen.
		switch(mTopType)
		{
		case TYPE_TOP_VILLAGE_HOT:
			setTitle(R.string.title_tops_village_hot);
			break;
		case TYPE_TOP_VILLAGE_NEW:
			setTitle(R.string.title_tops_village_new);
			break;
		case TYPE_TOP_USER_GDP:
			setTitle(R.string.title_tops_user_gdp);
			break;
		}
		
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context, LoadingView loading, LoadRefreshView loadrefresh)
	{
		// getExtras() is not null-checked, so the activity has to be started with this extra, as
		// gotoWwere_Tops_Activity does.
		mTopType = getIntent().getExtras().getInt(KEY_TOP_TYPE);
		
		ObjectListTask task = null;
		switch(mTopType)
		{
		case TYPE_TOP_VILLAGE_HOT:
			task = new ObjectListTask(this, TownFileType.TOP_WWERE_VILLAGE_HOT, null, loading, loadrefresh)
			{
				public void handleResult(List<?> result)
				{
					// A null or empty result leaves whatever adapter and list were already set.
					if(null != result && !result.isEmpty())
					{
						mVillages = (List<Village>) result;
						TopHotVillageAdapter adpter = new TopHotVillageAdapter(Wwere_Tops_Activity.this, mVillages);
						mListView.setAdapter(adpter);
						mListView.setSelection(1);
					}
				}
			};
			break;
		case TYPE_TOP_VILLAGE_NEW:
			task = new ObjectListTask(this, TownFileType.TOP_WWERE_VILLAGE_NEW, null, loading, loadrefresh)
			{
				public void handleResult(List<?> result)
				{
					if(null != result && !result.isEmpty())
					{
						mVillages = (List<Village>) result;	
						TopNewVillageAdapter adpter = new TopNewVillageAdapter(Wwere_Tops_Activity.this, mVillages);
						mListView.setAdapter(adpter);
						mListView.setSelection(1);
					}
				}
			};
			break;
		case TYPE_TOP_USER_GDP:
			task = new ObjectListTask(this, TownFileType.TOP_WWERE_USER_GDP, null, loading, loadrefresh)
			{
				public void handleResult(List<?> result)
				{
					if(null != result && !result.isEmpty())
					{
						mUsers = (List<User>) result;
						TopUserGDPAdapter adpter = new TopUserGDPAdapter(Wwere_Tops_Activity.this, mUsers);
						mListView.setAdapter(adpter);
						mListView.setSelection(1);
					}
				}
			};
			break;
		}
		
		return task;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row id, not the position, indexes the stored list, so the adapters must report ids
		// equal to list indexes; for example, id 3 opens mVillages.get(3).
		int ID = (int)id;
		
		switch(mTopType)
		{
		case TYPE_TOP_VILLAGE_HOT:
		case TYPE_TOP_VILLAGE_NEW:
			Village village = mVillages.get(ID);
			Village_Activity.gotoVillage_Activity(this, null, village);
			break;
		case TYPE_TOP_USER_GDP:
			User user = mUsers.get(ID);
			User_Activity.gotoUser_Activity(this, null, user);
			break;
		}
	}
	
	public static void gotoWwere_Tops_Activity(Activity activity, Fragment fragment, int top_type)
	{
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TOP_TYPE, top_type);
		
		Intent intent = new Intent(activity, Wwere_Tops_Activity.class);
		intent.putExtras(bundle);
		
		// With a fragment the activity is started through it, otherwise through the activity; the
		// intent is the same either way.
		if(fragment != null)
		{
			fragment.startActivity(intent);
		}
		else
		{
			activity.startActivity(intent);
		}
	}
}
