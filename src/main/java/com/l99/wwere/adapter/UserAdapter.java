/*
 * Shows CheckIn records in the item_village_user layout, one row per check-in with the user's
 * name, the check time and the avatar. Rows are reused through a ViewHolder in the view tag, and
 * every field is set again on each bind.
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
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

public class UserAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Holds CheckIn items despite its name, and getItem returns a CheckIn.
	 */
	private List<CheckIn> mUsers = null;

	public UserAdapter(Context context, List<CheckIn> checkins) {
		mUsers = checkins;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mUsers.size();
	}

	@Override
	public Object getItem(int position) {
		return mUsers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_village_user, null);
			holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView
					.findViewById(R.id.user_avatar_id);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name_id);
			holder.time = (TextView) convertView
					.findViewById(R.id.user_check_time_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CheckIn checkIn = mUsers.get(position);
		// Each check-in must carry a non-null user, because it is read for both the name and the
		// avatar path.
		holder.userName.setText(checkIn.getUser().getName());
		holder.time.setText(checkIn.getCheckTime());
		holder.avatar.setLocalURI(null);
		// The avatar URI is the avatar path constant with the user's avatar path appended
		// directly; it is loaded right after it is set.
		holder.avatar.setRemoteURI(String.format("%s%s",
				TownFilePath.AVATAR_PATH, checkIn.getUser().getAvatarPath()));
		holder.avatar.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView avatar;
		TextView userName;
		TextView time;
	}
}
