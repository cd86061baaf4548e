/*
 * Shows Shout posts as rows of the item_shout layout: the author's name and avatar, the creation
 * time, the village name after "@", a shortened text and an optional thumbnail. getView reuses
 * rows through a ViewHolder in the view tag and rewrites every field, and it hides the thumbnail
 * when the shout has no media.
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
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

public class ShoutAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private List<Shout> mShouts = null;

	public ShoutAdapter(Context context, List<Shout> shouts) {
		mInflater = LayoutInflater.from(context);
		mShouts = shouts;
	}

	@Override
	public int getCount() {
		return mShouts.size();
	}

	@Override
	public Object getItem(int position) {
		return mShouts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_shout, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.time_id);
			holder.name = (TextView) convertView.findViewById(R.id.name_id);
			holder.local = (TextView) convertView
					.findViewById(R.id.local_name_id);
			holder.content = (TextView) convertView
					.findViewById(R.id.content_id);
			holder.avatar = (RemoteImageView) convertView
					.findViewById(R.id.avatar_id);
			holder.image = (RemoteImageView) convertView
					.findViewById(R.id.image_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The shout needs a non-null user, village and text, since each one is dereferenced below
		// without a check.
		Shout shout = mShouts.get(position);
		holder.name.setText(shout.getUser().getName());
		holder.time.setText(shout.getCreatedAt());
		holder.local.setText("@" + shout.getVillage().getName());
		String desc = shout.getText();
		// Text longer than 60 characters is cut to its first 60 characters plus "...", so a
		// 75-character post shows as 63 characters; a text of 60 or fewer characters shows whole.
		if (desc.length() > 60)
			holder.content.setText(desc.substring(0, 60) + "...");
		else
			holder.content.setText(desc);
		holder.avatar.setLocalURI(null);
		holder.avatar.setRemoteURI(String.format("%s%s",
				TownFilePath.AVATAR_PATH, shout.getUser().getAvatarPath()));
		holder.avatar.loadImage();

		// A null or empty media URL hides the thumbnail. Otherwise the thumbnail is made visible
		// again, which a recycled row that had hidden it needs, and it is loaded from the dove
		// thumb path followed by the URL.
		if (shout.getMediaUrl() != null && !shout.getMediaUrl().equals("")) {
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setLocalURI(null);
			holder.image.setRemoteURI(String.format("%s%s",
					TownFilePath.DOVE_IMAGE_THUMB_PATH, shout.getMediaUrl()));
			holder.image.loadImage();
		} else {
			holder.image.setVisibility(View.GONE);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView time;
		TextView name;
		TextView local;
		RemoteImageView avatar;
		RemoteImageView image;
		TextView content;
	}
}
