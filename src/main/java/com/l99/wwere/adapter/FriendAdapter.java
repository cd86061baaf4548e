/*
 * Turns a flat friend list into a list split into sections by initial. Friends are grouped by
 * initial letter in a TreeMap. Each group is emitted after a synthetic header Friend whose sort is
 * FRIEND_SORT and whose pinyin is the group key. Header and friend rows use different layouts but
 * share one ViewHolder class. buildNewView stores the sort value as the view ID so that getView
 * reuses a recycled view only for a row of the same kind. Tapping a friend row opens User_Activity
 * for that friend, so the context must be an Activity.
 */
package com.l99.wwere.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class FriendAdapter extends BaseAdapter implements OnClickListener {

	private Context mContext;
	private List<Friend> mFriends;
	private LayoutInflater mInflater;

	public FriendAdapter(Context context, List<Friend> friends) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mFriends = new ArrayList<Friend>();

		// Group friends by initial letter; anything else goes under "ZA", sorted after "Z"
		TreeMap<String, List<Friend>> map = new TreeMap<String, List<Friend>>();
		int n = friends.size();
		for (int i = 0; i < n; i++) {
			Friend friend = friends.get(i);

			int initial = friend.getHeadPinYin();
			String key = String.valueOf((char) initial);
			if (initial >= 'A' && initial <= 'Z') {
				List<Friend> value = map.get(key);
				if (value == null) {
					value = new ArrayList<Friend>();
					value.add(friend);
				} else {
					value.add(friend);
				}
				map.put(key, value);
			} else {
				List<Friend> value = map.get("ZA");
				if (value == null) {
					value = new ArrayList<Friend>();
					value.add(friend);
				} else {
					value.add(friend);
				}
				map.put("ZA", value);
			}
		}
		Iterator<Map.Entry<String, List<Friend>>> iterator = map.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Entry<String, List<Friend>> entry = iterator.next();
			// The header is a new Friend with only its sort and pinyin set; getView uses just
			// those two fields for header rows.
			Friend friend = new Friend();
			friend.setSort(FRIEND_SORT);
			friend.setPinYin(entry.getKey());
			mFriends.add(friend);

			List<Friend> fs = entry.getValue();
			// A group list is created only while adding a friend, so get(0) always exists. Marking
			// the first member lets getView hide its separator line. This flag is set on the
			// caller's Friend objects.
			fs.get(0).setSubFirst(true);
			mFriends.addAll(fs);
		}
	}

	public int getCount() {
		return mFriends.size();
	}

	public Object getItem(int position) {
		return mFriends.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Friend friend = mFriends.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = buildNewView(friend.getSort());
			holder = (ViewHolder) convertView.getTag();
		} else {
			// The view ID records which layout the row was built with. A recycled header cannot
			// show a friend, or the other way round, so a mismatch builds a fresh view.
			if (convertView.getId() == friend.getSort()) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = buildNewView(friend.getSort());
				holder = (ViewHolder) convertView.getTag();
			}
		}

		if (friend.getSort() == FRIEND_SORT) {
			String so = friend.getPinYin();
			// The catch-all "ZA" group is shown with the heading "#".
			if (so.equals("ZA")) {
				so = "#";
			}
			holder.view.setText(so);
		} else {
			// The separator is set both ways because a recycled row may carry the state of the
			// last friend it showed.
			if (friend.getSubFirst())
				convertView.findViewById(R.id.sub_line)
						.setVisibility(View.GONE);
			else
				convertView.findViewById(R.id.sub_line).setVisibility(
						View.VISIBLE);

			holder.userName.setText(friend.getAccountName());
			holder.localName.setText("@" + friend.getCheckLocationName());
			holder.time.setText(friend.getCheckTime());
			holder.avatar.setLocalURI(null);
			holder.avatar.setRemoteURI(String.format("%s%s",
					TownFilePath.AVATAR_PATH, friend.getAvatarPath()));
			holder.avatar.loadImage();

			// The friend is stored under a keyed tag so the plain tag keeps holding the
			// ViewHolder; onClick reads it back with the same key.
			convertView.setTag(R.id.local_name_id, friend);
			convertView.setOnClickListener(this);
		}
		return convertView;
	}

	private View buildNewView(int key) {
		View convertView;
		if (key == FRIEND_SORT) {
			convertView = mInflater.inflate(R.layout.item_middle, null);
			ViewHolder holder = new ViewHolder();
			holder.view = (TextView) convertView.findViewById(R.id.meddle_id);
			convertView.setTag(holder);
			convertView.setId(key);
		} else {
			convertView = mInflater.inflate(R.layout.item_friend, null);
			ViewHolder holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView
					.findViewById(R.id.avatar_id);
			holder.userName = (TextView) convertView.findViewById(R.id.name_id);
			holder.localName = (TextView) convertView
					.findViewById(R.id.local_name_id);
			holder.time = (TextView) convertView.findViewById(R.id.time_id);
			convertView.setTag(holder);
			convertView.setId(key);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView userName;
		TextView localName;
		TextView time;
		RemoteImageView avatar;
		TextView view;
	}

	public void onClick(View v) {
		Friend friend = (Friend) v.getTag(R.id.local_name_id);
		User_Activity.gotoUser_Activity((Activity) mContext, null, friend);
	}

	/**
	 * Marks header rows and also serves as their view ID in buildNewView and getView.
	 */
	private final int FRIEND_SORT = 1;
}
