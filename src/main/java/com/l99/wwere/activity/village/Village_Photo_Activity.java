/*
 * Shows a grid of a village's photo shouts and opens the photo pager at the tapped cell.
 * getObjectListTask reads the village from the intent, sets it as the title and requests
 * VILLAGE_PHOTOS by the village's local id. handleResult then stores the list and wires up the
 * adapter and the click listener.
 */
package com.l99.wwere.activity.village;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.l99.wwere.activity.base.GridViewActivity;
import com.l99.wwere.adapter.VillagePhotoAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Village_Photo_Activity extends GridViewActivity implements
		AdapterView.OnItemClickListener {
	private Village mVillage;
	private ArrayList<Shout> mShouts;

	@Override
	protected ObjectListTask getObjectListTask(Context context,
			LoadingView loading) {
		// The intent extras must hold a serializable "village", or this line throws.
		mVillage = (Village) getIntent().getExtras().getSerializable("village");
		setTitle(mVillage.getName());

		Bundle bundle = new Bundle();
		bundle.putString("local_id", String.valueOf(mVillage.getLocalId()));

		return new ObjectListTask(context, TownFileType.VILLAGE_PHOTOS, bundle,
				loading, null) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleResult(List<?> result) {
				// A null or empty result clears the grid and registers no click listener, so
				// onItemClick cannot run without a list.
				if (result == null || result.isEmpty()) {
					mGridView.setAdapter(null);
				} else {
					mShouts = (ArrayList<Shout>) result;
					VillagePhotoAdapter adapter = new VillagePhotoAdapter(
							Village_Photo_Activity.this, mShouts);
					mGridView.setAdapter(adapter);
					mGridView.setOnItemClickListener(Village_Photo_Activity.this);
					mGridView.setSelection(0);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Passes the whole list and the tapped position, so the pager opens on the same photo.
		Village_PhotoPager_Activity
				.gotoVillage_PhotoPager_Activity(
						Village_Photo_Activity.this, null, mShouts, position);
	}
}
