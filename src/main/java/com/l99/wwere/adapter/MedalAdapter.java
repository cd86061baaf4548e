/*
 * Shows Medal objects as rows of the item_medal layout, each with a name and an icon that is
 * either a lock drawable or a remote thumbnail. Rows are reused through a ViewHolder kept in the
 * view's default tag, and the medal is looked up before the row is built so it can also be stored
 * on a newly inflated row.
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
import com.l99.wwere.common.widget.RemoteMedalView;

import java.util.List;

public class MedalAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Medal> mMedals = null;

	public MedalAdapter(Context context, List<Medal> medals) {
		mInflater = LayoutInflater.from(context);
		mMedals = medals;
	}

	@Override
	public int getCount() {
		return mMedals.size();
	}

	@Override
	public Object getItem(int position) {
		return mMedals.get(position);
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
			convertView = mInflater.inflate(R.layout.item_medal, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView
					.findViewById(R.id.badge_name_id);
			holder.path = (RemoteMedalView) convertView
					.findViewById(R.id.badge_path_id);
			convertView.setTag(holder);
			// The id and the medal under the attr_id tag are set only when a row is first
			// inflated, so a recycled row keeps the values of the position it was created for.
			convertView.setId(position);
			convertView.setTag(R.id.attr_id, medal);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(medal.getMedalName());
		// A view with no drawing cache gets the lock drawable before the flag check below runs.
		if (holder.path.getDrawingCache() == null)
			holder.path.setImageResource(R.drawable.icon_lock);
		// A flag of 0 shows the lock; any other value loads the thumbnail from the medal thumb
		// path followed directly by the medal's icon name.
		if (medal.getMedalFlag() == 0) {
			holder.path.setImageResource(R.drawable.icon_lock);
		} else {
			holder.path.setLocalURI(null);
			holder.path.setRemoteURI(String.format("%s%s",
					TownFilePath.MEDAL_THUMB_PATH,
					medal.getMedalIcon()));
			holder.path.loadImage();
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		RemoteMedalView path;
	}

}
