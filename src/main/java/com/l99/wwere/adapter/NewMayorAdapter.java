/*
 * Builds one row per user from the user and the village that getVillage returns: the name, the
 * village name put into an address format, a time chosen by getTime, and an avatar fetched through
 * RemoteImageView. The constructor picks the format resource, and getTime is the hook a subclass
 * overrides; NewBossAdapter uses both to show creators instead.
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
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

/**
 * New mayors in item_mayor rows: avatar, name, the village each became mayor of (in the
 * wwere_mayor_address format) and when. Ids are positions, which the caller uses as indexes into
 * its list.
 */
public class NewMayorAdapter extends BaseAdapter {

	private List<User> mUsers = null;
	private LayoutInflater mInflater = null;

	/**
	 * Resolved once, from the resource id, in the constructor; it holds the pattern the village
	 * name is formatted into.
	 */
	private String mAddressFormat = null;

	public NewMayorAdapter(Context context, List<User> users) {
		this(context, users, R.string.wwere_mayor_address);
	}

	/**
	 * Protected so that only subclasses choose another address format, which they pass as a string
	 * resource id.
	 */
	protected NewMayorAdapter(Context context, List<User> users, int addressFormat) {
		mUsers = users;
		mInflater = LayoutInflater.from(context);
		mAddressFormat = context.getString(addressFormat);
	}

	/** When the user became the village's mayor. */
	protected String getTime(Village village) {
		return village.getMayorTime();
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
			convertView = mInflater.inflate(R.layout.item_mayor, null);
			holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView.findViewById(R.id.avatar_id);
			holder.name = (TextView) convertView.findViewById(R.id.name_id);
			holder.address = (TextView) convertView.findViewById(R.id.address_id);
			holder.time = (TextView) convertView.findViewById(R.id.time_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = mUsers.get(position);
		// Every user in the list must have a village; if getVillage returns null, the address line
		// below fails.
		Village village = user.getVillage();
		holder.name.setText(user.getName());
		holder.address.setText(String.format(mAddressFormat, village.getName()));
		// A virtual call: NewBossAdapter overrides getTime to give the creation time here.
		holder.time.setText(getTime(village));
		holder.avatar.setLocalURI(null);
		holder.avatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH,
				user.getAvatarPath()));
		holder.avatar.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView avatar;
		TextView name;
		TextView address;
		TextView time;
	}
}
