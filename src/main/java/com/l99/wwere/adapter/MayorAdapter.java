/*
 * Binds a list of Village objects to rows of the item_village layout. getView inflates a row only
 * when no recycled view is passed in, caches its child views in a ViewHolder stored as the row's
 * tag, and then refills every field from the village at that position. The list is held by
 * reference, so changes to it appear once the owner calls notifyDataSetChanged.
 */
package com.l99.wwere.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.common.widget.RemoteVillageView;

import java.util.List;

public class MayorAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	/**
	 * The caller's list, not a copy; the count, the items and the rows all read it by index.
	 */
	private List<Village> mVillages = null;

	public MayorAdapter(Context context, List<Village> villages) {
		mInflater = LayoutInflater.from(context);
		mVillages = villages;
	}

	@Override
	public int getCount() {
		return mVillages.size();
	}

	@Override
	public Object getItem(int position) {
		return mVillages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_village, null);
			holder = new ViewHolder();
			holder.icon = (RemoteVillageView) convertView
					.findViewById(R.id.village_icon_id);
			holder.name = (TextView) convertView
					.findViewById(R.id.village_name_id);
			holder.address = (TextView) convertView
					.findViewById(R.id.village_address_id);
			holder.distance = (TextView) convertView
					.findViewById(R.id.village_distance_id);
			holder.activeIcon = convertView
					.findViewById(R.id.golden_icon_root);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field below is set on both branches of its check, because a recycled row still
		// holds the values of the village it showed before.
		Village village = mVillages.get(position);
		holder.name.setText(village.getName());
		String fullAddress = village.getFullAddress();
		// A non-empty address is wrapped in parentheses, so "North Road" shows as "(North Road)";
		// a null or empty address clears the field.
		if (fullAddress != null && !"".equals(fullAddress))
			holder.address.setText(String.format("(%s)", fullAddress));
		else
			holder.address.setText("");
		if (village.isJoinActive())
			holder.activeIcon.setVisibility(View.VISIBLE);
		else
			holder.activeIcon.setVisibility(View.GONE);
		// The distance view in this adapter shows the village's create time, not a distance.
		holder.distance.setText(village.getCreateTime());
		holder.icon.setLocalURI(null);
		// The image URI is the category image path constant followed directly by the village's
		// category image name, with nothing added between them.
		holder.icon.setRemoteURI(String.format("%s%s",
				TownFilePath.VILLAGE_CATIMG_PATH,
				village.getCatImage()));
		holder.icon.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteVillageView icon;
		TextView name;
		TextView address;
		TextView distance;
		View activeIcon;
	}

}
