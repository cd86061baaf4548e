/*
 * Shows the child categories of the category whose id arrives as the "cat_id" extra, loading them
 * through an ObjectListTask. Tapping a top-level category that has children opens another instance
 * of this screen one level down. Tapping any other category returns its id, name and image as
 * RESULT_OK and finishes. When a nested instance returns a result, this screen passes the same
 * three extras up to its own caller and finishes, so a choice made at any depth reaches the first
 * caller.
 */
package com.l99.wwere.activity.village;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.ListViewActivity;
import com.l99.wwere.adapter.CategoriesAdapter;
import com.l99.wwere.bussiness.TownFileType;
import com.l99.wwere.bussiness.bin.Categories;
import com.l99.wwere.bussiness.trans.ObjectListTask;
import com.l99.wwere.common.layout.LoadRefreshView;
import com.l99.wwere.common.layout.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class Village_Categories_Activity extends ListViewActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Holds the last non-empty list that was loaded. It stays null until the first load returns
	 * items, and onItemClick indexes into it.
	 */
	private ArrayList<Categories> mCategories;

	/**
	 * Request code for the nested copy of this screen; onActivityResult relays only results that
	 * carry this code.
	 */
	public static final int REQUEST_CODE_SUB_CAT = 0;
	public static final int REQUEST_CODE_CATEGORY = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.title_village_category);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected ObjectListTask getObjectListTask(Context context,
			LoadingView loading, LoadRefreshView loadrefresh) {
		// The caller must put an int "cat_id" extra. It is passed to the task as the string
		// parameter "parent_id".
		int catId = getIntent().getExtras().getInt("cat_id");
		Bundle bundle = new Bundle();
		bundle.putString("parent_id", String.valueOf(catId));
		// 33: request type for the category list
		return new ObjectListTask(context, TownFileType.CATEGORIES,
				bundle, loading, loadrefresh) {
			@Override
			public void handleResult(List<?> result) {
				// A null or empty result leaves both the adapter and mCategories as they were.
				if (result != null && !result.isEmpty()) {
					mCategories = (ArrayList<Categories>) result;
					CategoriesAdapter adapter = new CategoriesAdapter(
							Village_Categories_Activity.this, mCategories);
					mListView.setAdapter(adapter);
					mListView.setSelection(1);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row id, not the position, is cast and used as the list index, so the adapter's ids
		// must match indexes in mCategories.
		Categories cat = mCategories.get((int)id);
		// Only a category with parent 0 and at least one child drills down. For example, parent 0
		// with 3 children opens a new level, while parent 0 with 0 children, or parent 5, is
		// returned at once.
		if (cat.getParentID() == 0 && cat.getChildNumber() > 0) {
			Intent intent = new Intent(this, Village_Categories_Activity.class);

			Bundle bundle = new Bundle();
			bundle.putInt("cat_id", cat.getCatID());

			intent.putExtras(bundle);

			startActivityForResult(intent, REQUEST_CODE_SUB_CAT);
		}else {
			Intent intent = new Intent();

			Bundle bundle = new Bundle();
			bundle.putInt("cat_id", cat.getCatID());
			bundle.putString("cat_name", cat.getCatName());
			bundle.putString("cat_image", cat.getCatImage());
			intent.putExtras(bundle);

			setResult(RESULT_OK, intent);

			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results, or results without data, are ignored, so the user stays on this
		// level.
		if (RESULT_OK == resultCode && data != null) {
			Bundle extras = data.getExtras();
			switch (requestCode) {
			case REQUEST_CODE_SUB_CAT: {
				Intent intent = new Intent();

				Bundle bundle = new Bundle();
				// Copies the child's choice unchanged so every level returns the same three keys.
				bundle.putInt("cat_id", extras.getInt("cat_id"));
				bundle.putString("cat_name", extras.getString("cat_name"));
				bundle.putString("cat_image", extras.getString("cat_image"));
				intent.putExtras(bundle);

				setResult(RESULT_OK, intent);

				finish();
			}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}
}
