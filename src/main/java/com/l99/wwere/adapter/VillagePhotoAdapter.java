/*
 * Shows the media image of each Shout as a cell of the item_village_photo layout. Each bind loads
 * the full image from the dove image path followed by the shout's media URL. Cells are reused
 * through a ViewHolder kept in the view tag.
 */
package com.l99.wwere.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.l99.activitiy.R;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.ArrayList;
import java.util.List;

public class VillagePhotoAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;

	private List<Shout> mShouts = null;
	private ArrayList<Parcelable> mList = new ArrayList<Parcelable>();

	public VillagePhotoAdapter(Context context, List<Shout> shouts) {
		mShouts = shouts;
		mInflater = LayoutInflater.from(context);
		for (int i = 0; i < shouts.size(); i++)
			mList.add(shouts.get(i));
	}

	@Override
	public int getCount() {
		return mShouts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Shout at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Shout shout = mShouts.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_village_photo, null);
			holder = new ViewHolder();
			holder.path = (RemoteImageView) convertView
					.findViewById(R.id.photo_id);
			convertView.setTag(holder);
			// The view id is the position of the shout that a row was first inflated for, and it
			// is not changed when the row is recycled.
			convertView.setId(position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.path.setLocalURI(null);
		// The media URL is appended as given, with no null or empty check, so each shout passed to
		// this adapter is expected to carry one.
		holder.path.setRemoteURI(String.format("%s%s",
				TownFilePath.DOVE_IMAGE_PATH, shout.getMediaUrl()));
		holder.path.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView path;
	}

	@Override
	protected void finalize() throws Throwable {
		mShouts = null;
		mInflater = null;
		mList = null;
		super.finalize();
	}

}
