/*
 * Feeds a ranking of users to a list. Each row shows the user's name, the total experience put
 * into the top_format_user_gdp pattern, and the avatar fetched by URL through RemoteImageView. Ids
 * are positions in the list, and recycled rows keep their child views in a ViewHolder held in the
 * tag.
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
 * User ranking rows in item_tops: name, total experience in the user GDP format, and avatar.
 */
public class TopUserGDPAdapter extends BaseAdapter {

	private List<User> mUsers = null;
	private LayoutInflater mInflater = null;

	private String mTopFormat = null;

	public TopUserGDPAdapter(Context context, List<User> users) {
		mUsers = users;
		// Fetched through the system service, which yields the same inflater that
		// LayoutInflater.from would.
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Read once here; the format takes getAllExp() as its argument.
		mTopFormat = context.getString(R.string.top_format_user_gdp);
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
		// The user is read before the row view is prepared, so position must be within getCount.
		User user = mUsers.get(position);
		ViewHolder holder = null;
		// Child views are looked up only on first inflation; a recycled row brings them in its
		// tag.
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
		holder.name.setText(user.getName());
		holder.top.setText(String.format(mTopFormat, user.getAllExp()));
		holder.icon.setLocalURI(null);
		holder.icon.setRemoteURI(String.format("%s%s",
				TownFilePath.AVATAR_PATH,
				user.getAvatarPath()));
		holder.icon.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView icon;
		TextView name;
		TextView top;
	}
}
