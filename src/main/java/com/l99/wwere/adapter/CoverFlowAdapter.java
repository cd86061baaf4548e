/*
 * Feeds villages to a Gallery as an endless strip. The adapter reports a huge count and maps each
 * position to a village with position modulo the list size. Each tile shows the village name, like
 * count, distance and category image. The user's latitude and longitude are read once from the
 * application when the adapter is built, so every computed distance uses that snapshot. The
 * context must be an Activity.
 */
package com.l99.wwere.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.TownFileUtil;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.common.Utils;
import com.l99.wwere.common.widget.RemoteVillageView;

import java.util.List;

public class CoverFlowAdapter extends BaseAdapter {
	private List<Village> mVillages;
	private LayoutInflater mInflater;
	private Context mContext;
	private String mLat, mLng;
	/**
	 * One shared params object, set on each newly inflated tile so it wraps its content inside the
	 * Gallery.
	 */
	final Gallery.LayoutParams mLayoutParams = new Gallery.LayoutParams(
			Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT);

	public CoverFlowAdapter(Context context, List<Village> villages) {
		WwereApp app = (WwereApp) ((Activity) context).getApplication();
		this.mLat = app.getLat();
		this.mLng = app.getLng();
		mInflater = LayoutInflater.from(context);
		this.mVillages = villages;
		this.mContext = context;
	}

	// Endless list: positions wrap around the villages
	public int getCount() {
		// An empty list reports 0, so getItem and getView are never asked to compute position % 0.
		// Otherwise positions wrap: with 3 villages, position 7 maps to index 1.
		return mVillages.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		int index = position % mVillages.size();
		return mVillages.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int index = position % mVillages.size();
		Village village = mVillages.get(index);

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_village3d, null);
			holder = new ViewHolder();
			holder.icon = (RemoteVillageView) convertView
					.findViewById(R.id.village_icon_id);
			holder.name = (TextView) convertView
					.findViewById(R.id.village_name_id);
			holder.like_count = (TextView) convertView
					.findViewById(R.id.village_like_count_id);
			holder.distance = (TextView) convertView
					.findViewById(R.id.village_distance_id);
			convertView.setTag(holder);
			convertView.setLayoutParams(mLayoutParams);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(village.getName());
		// Concatenating with "" turns the int into text. setText(int) would instead look the
		// number up as a string resource ID.
		holder.like_count.setText("" + village.getLikeNumber());
		Integer distance = null;
		// A null or "0" distance from the server is replaced by a distance computed from the
		// stored user coordinates and the village's coordinates. The coordinates are parsed from
		// strings and the result is cut to whole meters by the int cast. Any other value is parsed
		// with Integer.valueOf, which throws NumberFormatException on text that is not an integer.
		if (village.getDistance() == null
				|| village.getDistance().equals("0")) {
			distance = (int) TownFileUtil.getDistanceOfMeter(Double
					.valueOf(mLat), Double.valueOf(mLng), Double.valueOf(village
					.getLat()), Double.valueOf(village.getLng()));
		} else {
			distance = Integer.valueOf(village.getDistance());
		}
		holder.distance.setText(Utils.formatDistance(mContext, distance));
		// The local URI is cleared so the category image always loads from the remote
		// category-image path.
		holder.icon.setLocalURI(null);
		holder.icon.setRemoteURI(String.format("%s%s",
				TownFilePath.VILLAGE_CATIMG_PATH, village.getCatImage()));
		holder.icon.loadImage();
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		RemoteVillageView icon;
		TextView like_count;
		TextView distance;
	}
}
