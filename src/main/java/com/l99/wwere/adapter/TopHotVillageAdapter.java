/*
 * Fills rows of the item_tops layout with a village's name, its category icon and a line made from
 * a format string. The format is read from resources once in the constructor and is filled with
 * each village's check number on every bind. Rows are reused through a ViewHolder in the view tag.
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
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

public class TopHotVillageAdapter extends BaseAdapter {

	private List<Village> mVillages = null;
	private LayoutInflater mInflater = null;

	/**
	 * The format string from top_format_village_hot; it must accept the value of getCheckNumber as
	 * its only argument.
	 */
	private String mTopFormat = null;

	public TopHotVillageAdapter(Context context, List<Village> villages) {
		mVillages = villages;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTopFormat = context.getString(R.string.top_format_village_hot);
	}

	@Override
	public int getCount() {
		return mVillages.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers cannot get a Village through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Village village = mVillages.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tops, null);
			holder = new ViewHolder();
			holder.icon = (RemoteImageView) convertView
					.findViewById(R.id.icon_id);
			holder.name = (TextView) convertView.findViewById(R.id.name_id);
			holder.top = (TextView) convertView.findViewById(R.id.top_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(village.getName());
		// With a format holding one %s and a check number of 12, the line is the format text with
		// 12 in place of %s.
		holder.top.setText(String.format(mTopFormat, village.getCheckNumber()));
		holder.icon.setLocalURI(null);
		// The icon URI is the category image path constant followed directly by the village's
		// category image name.
		holder.icon.setRemoteURI(String.format("%s%s",
				TownFilePath.VILLAGE_CATIMG_PATH,
				village.getCatImage()));
		holder.icon.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView icon;
		TextView name;
		TextView top;
	}
}
