/*
 * Turns a list of found users into rows, with the name and number in one label and the avatar
 * fetched by URL through RemoteImageView. Recycled rows keep their child views in a ViewHolder
 * held in the row's tag.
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
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

/**
 * People found by a friend search, in item_friend_search rows: avatar and "name (number)". Ids are
 * positions, which the caller uses as indexes into its list.
 */
public class FriendResultAdapter extends BaseAdapter {

	private List<User> mUsers = null;
	private LayoutInflater mInflater = null;

	public FriendResultAdapter(Context context, List<User> users) {
		mUsers = users;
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
		// Child views are looked up only when a row is first inflated; a recycled row brings its
		// ViewHolder in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_friend_search, null);
			holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView.findViewById(R.id.avatar_id);
			holder.name = (TextView) convertView.findViewById(R.id.name_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mUsers.get(position);
		// For example, a user named Ann with number 1234 shows as "Ann (1234)".
		holder.name.setText(String.format("%s (%d)", user.getName(), user.getLongNO()));
		holder.avatar.setLocalURI(null);
		holder.avatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH,
				user.getAvatarPath()));
		// Shows the cached avatar at once, or the placeholder while it downloads; a late download
		// meant for this row's previous user is not shown.
		holder.avatar.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView avatar;
		TextView name;
	}
}
