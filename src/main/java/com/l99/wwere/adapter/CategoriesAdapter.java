/*
 * Feeds a category list to a list or grid. Each row shows the category's name and fetches its icon
 * by URL through RemoteImageView. Recycled rows reuse their child views through a ViewHolder kept
 * in the row's tag.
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
import com.l99.wwere.bussiness.bin.Categories;
import com.l99.wwere.common.widget.RemoteImageView;

import java.util.List;

/**
 * Category rows in item_categories_create (icon and name) for picking a village's category. Ids
 * are positions, which the caller uses as indexes into its list.
 */
public class CategoriesAdapter extends BaseAdapter {

	private List<Categories> mCategories = null;
	private LayoutInflater mInflater = null;

	public CategoriesAdapter(Context context, List<Categories> categories) {
		// Holds the caller's list itself; getCount and getView read it on every call.
		mCategories = categories;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mCategories.size();
	}

	@Override
	public Object getItem(int position) {
		return mCategories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder in its tag, so the child views are looked
		// up only when a row is first inflated.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_categories_create, null);
			holder = new ViewHolder();
			holder.icon = (RemoteImageView) convertView.findViewById(R.id.ItemImage);
			holder.name = (TextView) convertView.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Categories cat = mCategories.get(position);
		holder.name.setText(cat.getCatName());
		holder.icon.setLocalURI(null);
		// The icon URL is the category image name appended to VILLAGE_CATIMG_PATH with no
		// separator added, so the prefix must end where the name begins.
		holder.icon.setRemoteURI(String.format("%s%s", TownFilePath.VILLAGE_CATIMG_PATH,
				cat.getCatImage()));
		holder.icon.loadImage();
		return convertView;
	}

	private class ViewHolder {
		RemoteImageView icon;
		TextView name;
	}
}
