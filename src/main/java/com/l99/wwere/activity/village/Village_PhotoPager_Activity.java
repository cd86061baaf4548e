/*
 * Shows the shouts passed in by intent as a swipeable pager of photos, with reply, save and share
 * actions for the photo on screen. gotoVillage_PhotoPager_Activity packs the shout list and a
 * start position into the intent; onCreate reads them back, builds a PhotoAdapter and moves to
 * that page. mPosition and mShout hold the current page, onPageSelected keeps them updated, and
 * every button handler reads them. Each page view takes its position as its view id, which is how
 * destroyItem and the save button find a page again. Share opens a menu dialog whose listener
 * builds a message from the current shout's village and hands it to email or messaging.
 */
package com.l99.wwere.activity.village;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.activity.shout.Shout_Activity;
import com.l99.wwere.activity.shout.Shout_View_Activity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.common.SaveImageTask;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.widget.RemoteImageView;
import com.l99.wwere.dlg.DialogFactory;

import java.util.ArrayList;
import java.util.List;

public class Village_PhotoPager_Activity extends BaseActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * Intent extra keys, written by gotoVillage_PhotoPager_Activity and read back in onCreate.
	 */
	public static final String KEY_POSITION = "position";
	public static final String KEY_LIST = "list";
	/**
	 * Dialog ids given to showDialog; onCreateDialog and onPrepareDialog switch on these values.
	 */
	private final int DIALOG_MENU = 0;
	private final int DIALOG_ALERT = 1;

	private ViewPager mPhotoPager;
	private List<Shout> mShouts;
	private int mPosition;
	private Shout mShout;
	private SaveImageTask mSaveImageTask;

	/**
	 * Text that onPrepareDialog puts into the alert's bundle each time the alert is about to be
	 * shown.
	 */
	private String mMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_village_photos));
		setContentView(R.layout.layout_village_photopager);
		findViewById(R.id.reply_button).setOnClickListener(this);
		findViewById(R.id.save_button).setOnClickListener(this);
		findViewById(R.id.share_button).setOnClickListener(this);

		Intent intent = getIntent();
		// A missing position extra means page 0. The list extra must be present, and the position
		// must lie inside it, or the get() below throws.
		mPosition = intent.getIntExtra(KEY_POSITION, 0);
		mShouts = intent.getParcelableArrayListExtra(KEY_LIST);
		mPhotoPager = (ViewPager) findViewById(R.id.pager);
		// Set here so reply and share work on the first page before the user has swiped.
		mShout = mShouts.get(mPosition);

		mPhotoPager.setAdapter(new PhotoAdapter(this, mShouts));
		// Opens on the photo that was tapped; for example, position 3 in a list of 10 opens the
		// fourth page.
		mPhotoPager.setCurrentItem(mPosition);
		mPhotoPager.setOnPageChangeListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// The menu's bundle carries title, item array and icon to the factory. The alert is
		// created with an empty bundle and gets its message later in onPrepareDialog.
		Bundle bundle = new Bundle();
		switch (id) {
		case DIALOG_MENU:
			bundle.putString("title",
					getString(R.string.title_photo_share_method));
			bundle.putInt("items", R.array.share);
			bundle.putInt("icon",
					android.R.drawable.ic_menu_preferences);
			// menu_dialog_listener receives the index of the chosen share method.
			dialog = mDialogFactory.onCreateDialog(id, bundle,
					DialogFactory.TYPE_MENU, menu_dialog_listener);
			break;
		case DIALOG_ALERT:
			dialog = mDialogFactory.onCreateDialog(id, bundle,
					DialogFactory.TYPE_ALERT, null);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Bundle bundle = new Bundle();
		switch (id) {
		case DIALOG_ALERT:
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, bundle,
					DialogFactory.TYPE_ALERT);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_button:
			// Opens Shout_Activity as a reply to the current shout. It passes the shout id as a
			// string, its village, a reply flag of 1 and the author's name.
			Intent intent = new Intent(
					Village_PhotoPager_Activity.this,
					Shout_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("repley_id",
					String.valueOf(mShout.getID()));
			bundle.putSerializable("village", mShout.getVillage());
			bundle.putInt("reply_flag", 1);
			bundle.putString("name", mShout.getUser().getName());
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.share_button:
			showDialog(DIALOG_MENU);
			break;
		case R.id.save_button:
			// The page is found by its id, which instantiateItem set to its position. If that page
			// is not attached to the pager the lookup returns null and nothing is saved.
			View itemview = mPhotoPager.findViewById(mPosition);
			if (itemview != null) {
				RemoteImageView photoview = (RemoteImageView) itemview
						.findViewById(R.id.photo_id);
				// SaveImageTask is given this page's image view and the shared progress dialog.
				mSaveImageTask = new SaveImageTask(
						Village_PhotoPager_Activity.this, mProgressDialog,
						photoview);
				mSaveImageTask.execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffesetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the current page and its shout in step with the view, so that reply, save and
		// share act on the photo that is visible.
		mPosition = position;
		mShout = mShouts.get(position);
	}

	// Adapter
	class PhotoAdapter extends PagerAdapter implements View.OnClickListener {
		private Context mContext;
		private ArrayList<Shout> mShouts;
		private LayoutInflater mInflator;

		/**
		 * The list is cast to ArrayList, so the caller must pass one. onCreate passes the list
		 * from getParcelableArrayListExtra.
		 */
		public PhotoAdapter(Context context, List<Shout> shouts) {
			mContext = context;
			mShouts = (ArrayList<Shout>) shouts;
			mInflator = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Looks the page up through its position id, which undoes the setId done in
		 * instantiateItem.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(container.findViewById(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mShouts.size();
		}

		/**
		 * Inflates one page and fills in the author name, the shout text, the photo and the
		 * avatar. The name and text views are tagged with the shout and the avatar with its user,
		 * so onClick can recover them.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			Shout shout = mShouts.get(position);
			View itemview = mInflator.inflate(R.layout.item_single_photo, null);
			TextView name_text = (TextView) itemview.findViewById(R.id.name_id);
			name_text.setText(shout.getUser().getName());
			name_text.setTag(shout);
			name_text.setOnClickListener(this);

			TextView shout_text = (TextView) itemview
					.findViewById(R.id.shout_id);
			shout_text.setText(shout.getText());
			shout_text.setTag(shout);
			shout_text.setOnClickListener(this);

			RemoteImageView imageview = (RemoteImageView) itemview
					.findViewById(R.id.photo_id);
			imageview.setLocalURI(null);
			// The photo URL is DOVE_IMAGE_PATH followed directly by the shout's media URL, joined
			// with no separator.
			imageview.setRemoteURI(String.format("%s%s",
					TownFilePath.DOVE_IMAGE_PATH, shout.getMediaUrl()));
			imageview.loadImage();

			RemoteImageView avatar = (RemoteImageView) itemview
					.findViewById(R.id.avatar_id);
			avatar.setLocalURI(null);
			avatar.setRemoteURI(String.format("%s%s",
					TownFilePath.AVATAR_PATH, shout.getUser()
							.getAvatarPath()));
			avatar.loadImage();
			avatar.setTag(shout.getUser());
			avatar.setOnClickListener(this);

			((ViewPager) container).addView(itemview, 0);
			// The page id is its position, so it can be looked up again later
			itemview.setId(position);

			// The page view itself serves as the page key, which isViewFromObject compares by
			// identity.
			return itemview;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// No state is saved, which matches the empty restoreState.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public void onClick(View v) {
			// Reads back the tag set in instantiateItem. mContext is cast to Activity, so the
			// adapter must be built with an Activity.
			switch (v.getId()) {
			case R.id.avatar_id:
				User user = (User) v.getTag();
				User_Activity.gotoUser_Activity(
						(Activity) mContext, null, user);
				break;
			case R.id.name_id:
			case R.id.shout_id:
				Shout shout = (Shout) v.getTag();
				Shout_View_Activity.gotoShout_View_Activity((Activity) mContext,
						null, shout, -1);
				break;
			}
		}
	}

	/**
	 * Handles the share menu. Index 0 shares by email and 1 by message; any other index only
	 * dismisses the dialog.
	 */
	DialogInterface.OnClickListener menu_dialog_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The share link carries the logged-in user's id and the current village's local id as
			// query parameters.
			String shareUrl = "http://share.service.example/share.html?u="
					+ Village_PhotoPager_Activity.this.app.getUserID()
					+ "&v=" + mShout.getVillage().getLocalId();
			// The message is filled with the village name and the link; the subject is filled with
			// the user's name and the village name.
			String message = String.format(
					getString(R.string.share_village_info), mShout
							.getVillage().getName(), shareUrl);
			String subject = String.format(
					getString(R.string.share_village_subject),
					Village_PhotoPager_Activity.this.app.getName(),
					mShout.getVillage().getName());
			switch (which) {
			case 0:
				ShareUtils.shareByEmail(
						Village_PhotoPager_Activity.this, null, subject,
						message);
				break;
			case 1:
				ShareUtils.shareByMessage(
						Village_PhotoPager_Activity.this, message);
				break;
			}

			// Dismisses the menu after every choice, including indexes that have no share action.
			dialog.dismiss();
		}
	};

	/**
	 * Starts the pager through the fragment when one is given, otherwise through the activity. The
	 * activity is always the intent's context, so it must be non-null.
	 */
	public static void gotoVillage_PhotoPager_Activity(Activity activity,
			Fragment fragment, ArrayList<Shout> shouts, int position) {
		Intent intent = new Intent(activity,
				Village_PhotoPager_Activity.class);
		intent.putExtra(Village_PhotoPager_Activity.KEY_POSITION, position);
		intent.putParcelableArrayListExtra(Village_PhotoPager_Activity.KEY_LIST,
				shouts);
		if (fragment != null) {
			fragment.startActivity(intent);
		} else {
			activity.startActivity(intent);
		}
	}
}
