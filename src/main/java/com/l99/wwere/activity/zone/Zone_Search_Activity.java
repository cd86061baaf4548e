/*
 * Searches for villages near an address typed into the platform search UI and lists them.
 * getObjectListTask reads the "query" extra and records it as a recent suggestion through
 * WwereSearchSuggestionProvider. It then posts the query with a distance of 10000 and a count of
 * 50. handleResult stores the villages, binds a VillageAdapter and sets the footer guide text
 * according to whether anything was found. Tapping a row opens that village; tapping the footer
 * opens Zone_Create_Activity in create mode.
 */
package com.l99.wwere.activity.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewActivity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.adapter.VillageAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Zone_Search_Activity extends ListViewActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private TextView mGuideView;
	
	private ArrayList<Village> mVillages;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setTitle(getString(R.string.title_search_village));
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mFooterView = inflater.inflate(R.layout.layout_village_guide, null);
		mFooterView.setOnClickListener(this);
		
		mGuideView = (TextView) mFooterView.findViewById(R.id.village_guide_id);
		
		// The footer is added as not selectable, so list item clicks never reach it; its own click
		// listener handles taps instead.
		mListView.addFooterView(mFooterView, null, false);
		mListView.setOnItemClickListener(this);
		
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context, LoadingView loading, LoadRefreshView loadrefresh)
	{
		ObjectListTask task = null;
		
		String query = getIntent().getStringExtra("query");
		
		SearchRecentSuggestions suggestions =  new SearchRecentSuggestions(this, WwereSearchSuggestionProvider.AUTHORITY, WwereSearchSuggestionProvider.MODE);
		suggestions.saveRecentQuery(query, null);
		
		// Without a query no task is built, so nothing is fetched.
		if(query != null)
		{
			Bundle bundle = new Bundle();
			bundle.putString("address", query);
			// Distance and count are sent as strings in the request bundle.
			bundle.putString("distance", "10000");
			bundle.putString("count", "50");
			
			task = new ObjectListTask(this, TownFileType.ZONE_SREACH, bundle, loading, loadrefresh)
			{
				public void handleResult(List<?> result)
				{
					if(null != result && !result.isEmpty())
					{
						mVillages = (ArrayList<Village>) result;	
						VillageAdapter adapter = new VillageAdapter(Zone_Search_Activity.this, mVillages);
						mListView.setAdapter(adapter);
						mListView.setSelection(1);
						
						mGuideView.setText(R.string.grid_create_village2);
					}
					else
					{
						// With no results the guide shows the first create-village text instead of
						// the second.
						mGuideView.setText(R.string.grid_create_village1);
					}
				}
			};
		}
		
		return task;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The row id indexes mVillages, so the adapter must report ids equal to list indexes.
		Village village = mVillages.get((int)id);
		Village_Activity.gotoVillage_Activity(this, null, village);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent(this, Zone_Create_Activity.class);
		intent.putExtra(Zone_Create_Activity.KEY_TYPE, Zone_Create_Activity.TYPE_CREATE);
		startActivity(intent);
	}
	
	public boolean onSearchRequested()
	{
       // Opens the search UI with no initial query and with global search off; returning true
       // marks the request as handled.
       startSearch(null, false, null, false);
       return true;
    }
}
