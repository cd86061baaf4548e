/*
 * Shows villages in the item_village layout with the name, an address in parentheses, a marker
 * shown when isJoinActive is true, the category icon and a formatted distance. The distance comes
 * from the server value when there is one. Otherwise it is computed in metres from the device
 * position captured when the adapter is built. Rows are reused through a ViewHolder, and every
 * field is rewritten on each bind.
 */
package com.l99.wwere.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.TownFileUtil;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.common.Utils;
import com.l99.wwere.common.widget.RemoteVillageView;

import java.util.List;

public class VillageAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private List<Village> mVillages = null;

	private Context mContext = null;

	/**
	 * The latitude as a string, read once from the application in the constructor, so later
	 * position changes are not seen by this adapter.
	 */
	private String mLat = null;

	private String mLng = null;

	public VillageAdapter(Context context, List<Village> villages) {
		// The context must be an Activity whose application is a WwereApp, or these casts throw
		// ClassCastException.
		WwereApp app = (WwereApp) ((Activity) context).getApplication();
		mLat = app.getLat();
		mLng = app.getLng();
		mInflater = LayoutInflater.from(context);
		mVillages = villages;
		mContext = context;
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
		Village village = mVillages.get(position);

		// Visibility is set both ways because a recycled row may still show the icon from another
		// village.
		if (village.isJoinActive())
			holder.activeIcon.setVisibility(View.VISIBLE);
		else
			holder.activeIcon.setVisibility(View.GONE);

		holder.name.setText(village.getName());
		String fullAddress = village.getFullAddress();
		// A non-empty address shows as "(address)"; a null or empty one clears any text left on a
		// recycled row.
		if (fullAddress != null && !"".equals(fullAddress))
			holder.address.setText(String.format("(%s)", fullAddress));
		else
			holder.address.setText("");
		// A server distance other than null or "0" is parsed as an integer, so "350" gives 350,
		// and a non-integer string throws NumberFormatException. In the other case the four
		// coordinate strings go through Double.valueOf, so a null or non-numeric latitude or
		// longitude on either side throws, and the result in metres is truncated to an int.
		int distanceValue = 0;
		if (village.getDistance() != null
				&& !village.getDistance().equals("0"))
			distanceValue = Integer.valueOf(village.getDistance());
		else
			// no distance from the server: compute it from the current location
			distanceValue = (int) TownFileUtil.getDistanceOfMeter(Double
					.valueOf(mLat), Double.valueOf(mLng), Double
					.valueOf(village.getLat()), Double
					.valueOf(village.getLng()));

		holder.distance.setText(Utils.formatDistance(mContext, distanceValue));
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
		RemoteVillageView icon;
		TextView name;
		TextView address;
		TextView distance;
		View activeIcon;
	}

}
