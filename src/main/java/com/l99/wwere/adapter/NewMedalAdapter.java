/*
 * Lists medal entries in the item_like layout, showing the user who holds each medal, the medal
 * image, a line built from a string resource and the medal name, the medal description and its
 * time. Each row reuses its child views through a ViewHolder in the view tag and loads two remote
 * images: the medal thumbnail and the user's avatar.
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
import com.l99.wwere.bussiness.bin.Medal;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

public class NewMedalAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Medal> mMedals = null;
	/**
	 * Kept so the medal string resource can be read on each bind.
	 */
	private Context mContext = null;

	public NewMedalAdapter(Context context, List<Medal> badges) {
		this.mMedals = badges;
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mMedals.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the Medal at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Medal medal = mMedals.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_like, null);
			holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView
					.findViewById(R.id.avatar_id);
			holder.userName = (TextView) convertView.findViewById(R.id.name_id);
			holder.localName = (TextView) convertView
					.findViewById(R.id.local_name_id);
			holder.time = (TextView) convertView.findViewById(R.id.time_id);
			holder.address = (TextView) convertView
					.findViewById(R.id.local_address_id);
			holder.image = (RemoteImageView) convertView
					.findViewById(R.id.image_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each medal must carry a non-null user, because both the name and the avatar path are
		// read from it without a check.
		holder.userName.setText(medal.getUser().getName());
		// The image view is made visible on every bind.
		holder.image.setVisibility(View.VISIBLE);
		holder.image.setLocalURI(null);
		holder.image.setRemoteURI(String.format("%s%s",
				TownFilePath.MEDAL_THUMB_PATH,
				medal.getMedalIcon()));
		holder.image.loadImage();
		// The leading space is part of the format, so a resource text A and a medal name B give "
		// A B".
		holder.localName.setText(String.format(" %s %s",
				mContext.getString(R.string.wwere_medal_active),
				medal.getMedalName()));
		holder.address.setText(medal.getMedalDesc());
		holder.time.setText(medal.getMedalTime());
		holder.avatar.setLocalURI(null);
		// The avatar URI is the avatar path constant with the user's avatar path appended
		// directly.
		holder.avatar.setRemoteURI(String.format("%s%s",
				TownFilePath.AVATAR_PATH, medal.getUser().getAvatarPath()));
		holder.avatar.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView avatar;
		RemoteImageView image;
		TextView userName;
		TextView time;
		TextView address;
		TextView localName;
	}

}
