/*
 * Supplies category filter icons to an endlessly scrolling view. Each position shows the remote
 * image of the category at position modulo the list size. The constructor appends an extra
 * category with ID 0 and the image "all.png" to the caller's own list, so that list grows by one.
 */
package com.l99.wwere.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.l99.activitiy.R;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Categories;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
	private List<Categories> mCategories;
	private LayoutInflater mInflater;

	public FilterAdapter(Context context, List<Categories> categories) {
		mInflater = LayoutInflater.from(context);
		mCategories = categories;
		// The extra entry goes after the supplied categories. With 4 categories it sits at index
		// 4, and position 9 maps to it.
		if (mCategories != null) {
			Categories cat = new Categories();
			cat.setCatID(0);
			cat.setCatName(context.getString(R.string.title_round_village));
			cat.setCatImage("all.png");
			mCategories.add(cat);
		}
	}

	public int getCount() {
		// The count is fixed, so the view can scroll without end; getItem and getView wrap every
		// position with modulo.
		return Integer.MAX_VALUE;
	}

	public Object getItem(int position) {
		int index = position % mCategories.size();
		return mCategories.get(index);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		int index = position % mCategories.size();
		Categories cat = mCategories.get(index);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_categories, null);
			holder = new ViewHolder();
			holder.path = (RemoteImageView) convertView
					.findViewById(R.id.ItemImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The image URL is rebuilt on each bind because a recycled row still points at the
		// previous category's image.
		holder.path.setLocalURI(null);
		holder.path.setRemoteURI(String.format("%s%s", TownFilePath.VILLAGE_FILTER_PATH,
				cat.getCatImage()));
		holder.path.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView path;
	}
}
