/*
 * Binds check-in records to list rows. Each row shows the user's name, the place name prefixed
 * with "@", a detail line, the check time, a head icon, an optional thumbnail and the user's
 * avatar. getView recycles rows through a ViewHolder kept in the row's tag. Because a recycled row
 * still holds the previous item's values, every field is set again on each call.
 */
package com.l99.wwere.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

public class CheckInAdapter extends BaseAdapter {
	/**
	 * Kept as the caller's list object, not copied, so getCount and getView see the caller's later
	 * changes once the list view is notified.
	 */
	private List<CheckIn> mCheckIns;
	private LayoutInflater mInflater;

	public CheckInAdapter(Context context, List<CheckIn> checkins) {
		mInflater = LayoutInflater.from(context);
		mCheckIns = checkins;
	}

	public int getCount() {
		return mCheckIns.size();
	}

	public Object getItem(int position) {
		return mCheckIns.get(position);
	}

	public long getItemId(int position) {
		// The ID is just the position, so IDs move when items are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CheckIn checkIn = mCheckIns.get(position);
		ViewHolder holder = null;
		// Child views are looked up only when a row is first inflated; a recycled row gets them
		// back from the holder stored with setTag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_checkin, null);
			holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView
					.findViewById(R.id.user_avatar_id);
			holder.image = (RemoteImageView) convertView
					.findViewById(R.id.image_id);
			holder.headIcon = (ImageView) convertView
					.findViewById(R.id.user_head_id);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name_id);
			holder.localName = (TextView) convertView
					.findViewById(R.id.user_local_name_id);
			holder.localAddress = (TextView) convertView
					.findViewById(R.id.user_local_address_id);
			holder.time = (TextView) convertView
					.findViewById(R.id.user_check_time_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.userName.setText(checkIn.getUser().getName());

        holder.localName.setText("@" + checkIn.getVillage().getName());

		// With no content, the detail line shows the village's full address in parentheses, e.g.
		// "(12 Main St)", or is cleared if there is none. Otherwise it shows the content in double
		// quotes.
		if(checkIn.getContent() == null || checkIn.getContent().equals("")){
			String address=checkIn.getVillage().getFullAddress();
			if(address != null && !"".equals(address)){
				holder.localAddress.setText(String.format("(%s)", address));
			}else{
				holder.localAddress.setText("");
			}
		}else{
			holder.localAddress.setVisibility(View.VISIBLE);
			// A char added to a String yields a String, so a content of hi becomes "hi" with the
			// quotes included.
			holder.localAddress.setText('"'+checkIn.getContent()+'"');
		}
		// A null time is replaced by empty text so the row does not keep the time of the item it
		// showed before.
		if (checkIn.getCheckTime() == null) {
			holder.time.setText("");
		} else {
			holder.time.setText(checkIn.getCheckTime());
		}

		// The head icon appears only when the check-in's user ID equals the mayor's ID. GONE
		// removes it from the layout in every other case.
		if (checkIn.getUser().getID() == checkIn.getMayor().getID()) {
			holder.headIcon.setVisibility(View.VISIBLE);
		} else {
			holder.headIcon.setVisibility(View.GONE);
		}

		// set checkin image
		if (checkIn.getMediaUrl() != null
				&& !checkIn.getMediaUrl().equals("")) {
			holder.image.setVisibility(View.VISIBLE);
			// A default drawable fills the view while loading. The local URI is cleared so the
			// view fetches the remote thumbnail, whose URL is the thumbnail path prefix followed
			// by the media URL.
			holder.image.setImageResource(R.drawable.default_user_avatar);
			holder.image.setLocalURI(null);
			holder.image
					.setRemoteURI(String.format("%s%s", TownFilePath.DOVE_IMAGE_THUMB_PATH,
							checkIn.getMediaUrl()));
			holder.image.loadImage();
		} else {
			holder.image.setVisibility(View.GONE);
		}
		// The avatar is reloaded on every bind, from the avatar path prefix joined to the user's
		// avatar path.
		holder.avatar.setLocalURI(null);
		holder.avatar.setRemoteURI(String.format("%s%s",
				TownFilePath.AVATAR_PATH, checkIn.getUser().getAvatarPath()));
		holder.avatar.loadImage();
		return convertView;
	}

	private class ViewHolder {
		TextView userName;
		TextView localName;
		TextView localAddress;
		TextView time;
		RemoteImageView avatar;
		RemoteImageView image;
		ImageView headIcon;
	}
}
