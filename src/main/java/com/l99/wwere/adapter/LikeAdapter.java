/*
 * Shows a user's likes, each of either a village or a medal, with rows recycled through a
 * ViewHolder. A village like shows the like_other label with the village name and its address in
 * parentheses, with the image hidden. Any other type shows the medal thumbnail, the like_medal
 * label with the medal name, and the medal description. The creation time and the liker's avatar
 * are set on every row.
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
import com.l99.wwere.bussiness.bin.Like;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

public class LikeAdapter extends BaseAdapter {

	private List<Like> mLikes;
	private LayoutInflater mInflater;
	private Context mContext;

	public LikeAdapter(Context context, List<Like> likes) {
		this.mLikes = likes;
		this.mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mLikes.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Like like = mLikes.get(position);
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_like, null);
			holder = new ViewHolder();
			holder.avatar = (RemoteImageView) convertView.findViewById(R.id.avatar_id);
			holder.userName = (TextView) convertView.findViewById(R.id.name_id);
			holder.localName = (TextView) convertView.findViewById(R.id.local_name_id);
			holder.time = (TextView) convertView.findViewById(R.id.time_id);
			holder.address = (TextView) convertView.findViewById(R.id.local_address_id);
			holder.image = (RemoteImageView) convertView.findViewById(R.id.image_id);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.userName.setText(like.getUser().getName());

		// Only TYPE_VILLAGE takes this branch; every other type is drawn as a medal, so those
		// likes need a medal.
		if(like.getType() == Like.TYPE_VILLAGE){
			if(like.getVillage() != null){
				// The format adds a leading space, and the label and name are joined by a space.
				holder.localName.setText(String.format(" %s %s", mContext.getString(R.string.like_other), like.getVillage().getName()));
				String address=like.getVillage().getFullAddress();
				if(address != null && !"".equals(address)){
					holder.address.setText(String.format("(%s)", address));
				}else{
					holder.address.setText("");
				}
				// The image is hidden in both village cases so a recycled medal row does not keep
				// its thumbnail.
				holder.image.setVisibility(View.GONE);
			}else{
				// A village like with no village clears both texts so nothing stale from a reused
				// row remains.
				holder.localName.setText("");
				holder.address.setText("");
				holder.image.setVisibility(View.GONE);
			}
		}else{
			// The view is made visible again here because a recycled village row may have set it
			// to GONE.
			holder.image.setVisibility(View.VISIBLE);
			holder.image.setLocalURI(null);
			// The medal thumbnail URL is the medal thumbnail path prefix followed by the medal
			// icon name. Clearing the local URI forces a remote load.
			holder.image.setRemoteURI(String.format("%s%s",TownFilePath.MEDAL_THUMB_PATH,like.getMedal().getMedalIcon()));
			holder.image.loadImage();
			holder.localName.setText(String.format(" %s %s", mContext.getString(R.string.like_medal), like.getMedal().getMedalName()));
			holder.address.setText(like.getMedal().getMedalDesc());
		}


		holder.time.setText(like.getCreateTime());

		holder.avatar.setLocalURI(null);
		holder.avatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH,like.getUser().getAvatarPath()));
		holder.avatar.loadImage();
		return convertView;
	}

	private class ViewHolder {
		TextView userName;
		TextView localName;
		TextView address;
		TextView time;
		RemoteImageView avatar;
		RemoteImageView image;
	}
}
