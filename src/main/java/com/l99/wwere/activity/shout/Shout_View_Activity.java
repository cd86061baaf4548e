/*
 * Shows one shout with its author, time, text, place, avatar, optional picture and optional quoted
 * parent, and lets the user open the author, the village, the full picture, a reply screen or the
 * conversation. Deleting goes through a yes/no dialog, then a DeleteTask that posts to the delete
 * API in the background; on success the activity returns RESULT_OK with the list index it was
 * launched with and finishes. Sharing opens a menu dialog that sends a village link by email or
 * message. The two static launchers build the extras that onCreate reads and start the activity
 * for REQUEST_CODE_SHOUT_VIEW.
 */
package com.l99.wwere.activity.shout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.widget.RemoteImageView;
import com.l99.wwere.dlg.DialogFactory;

import org.apache.http.HttpStatus;

public class Shout_View_Activity extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnKeyListener {
	/**
	 * Both come from the launch extras and go unchanged to Shout_Activity when reply is pressed; a
	 * flag of 0 also changes the reply button's background.
	 */
	private String mReplyId;
	private int mReplyFlag;

	/**
	 * These ids go to showDialog and are matched in onCreateDialog and onPrepareDialog, so they
	 * must stay distinct.
	 */
	private final int DIALOG_YESNO = 0;
	private final int DIALOG_ALERT = 1;
	private final int DIALOG_SHARE = 2;
	/**
	 * Both static launchers use this code (0x400, i.e. 1024), so callers can tell this screen's
	 * result apart in onActivityResult.
	 */
	public static final int REQUEST_CODE_SHOUT_VIEW = 0x400;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_item_shout));
		// Back presses on the progress dialog are routed to onKey, which cancels a running delete.
		mProgressDialog.setOnKeyListener(this);

		// Extras must be present and hold a shout with a user and a village, since those are
		// dereferenced below without null checks.
		Bundle bundle = getIntent().getExtras();
		mShout = bundle.getParcelable("shout");
		mIndex = bundle.getInt("index");
		mReplyFlag = bundle.getInt("reply_flag");
		mReplyId = bundle.getString("repley_id");

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.id.activity_title_root);
		setContentView(R.layout.layout_shout_view);
		((TextView) findViewById(R.id.activity_title_content))
				.setText(getString(R.string.title_item_shout));

		((TextView) findViewById(R.id.name_id)).setText(mShout.getUser()
				.getName());
		((TextView) findViewById(R.id.time_id)).setText(mShout.getCreatedAt());

		TextView content = ((TextView) findViewById(R.id.content_id));
		content.getPaint().setFakeBoldText(true);
		// With no text, a check-in sentence is built instead: user "Ann" at village "Park" gives
		// "Ann " followed by checked_at formatted with "Park".
		if ((mShout.getText() == null) || mShout.getText().equals("")) {
			content.setText(mShout.getUser().getName() +" "+ String.format(getString(R.string.checked_at), mShout.getVillage().getName()));
		} else {
			content.setText(mShout.getText());
		}
		((TextView) findViewById(R.id.local_name_id))
				.setText("@" + mShout.getVillage().getName());
		LinearLayout replyLayout = (LinearLayout) findViewById(R.id.reply_zone_id);
		RemoteImageView replyImageView = (RemoteImageView) findViewById(R.id.reply_image_id);
		TextView replyText = (TextView) findViewById(R.id.reply_content_id);

		// The quoted zone shows only when the parent's content is non-empty; its thumbnail is
		// hidden when the parent has no media URL, and the whole zone is hidden otherwise.
		if ((mShout.getInReplyToShoutContent() != null)
				&& !mShout.getInReplyToShoutContent().equals("")) {
			replyText.setText(String.format(getString(R.string.format_say), mShout.getInReplyToScreenName(),
					mShout.getInReplyToShoutContent()));
			if ((mShout.getInReplyToShoutMediaUrl() != null)
					&& !mShout.getInReplyToShoutMediaUrl().equals("")) {
				// The local URI is cleared before the remote one is set and loaded; the remote URI
				// is the thumb path prefix plus the media name, e.g. prefix + "a.jpg".
				replyImageView.setLocalURI(null);
				replyImageView.setRemoteURI(String.format("%s%s",
						TownFilePath.DOVE_IMAGE_THUMB_PATH,
						mShout.getInReplyToShoutMediaUrl()));
				replyImageView.loadImage();
			} else {
				replyImageView.setVisibility(View.GONE);
			}
		} else {
			replyLayout.setVisibility(View.GONE);
		}

		RemoteImageView mHeadView = (RemoteImageView) findViewById(R.id.avatar_id);
		mHeadView.setLocalURI(null);
		mHeadView.setRemoteURI(String.format("%s%s",
					TownFilePath.AVATAR_PATH,
					mShout.getUser().getAvatarPath()));
		mHeadView.loadImage();

		RemoteImageView imageView = (RemoteImageView) findViewById(R.id.image_id);
		// The click listener is attached only when there is media, so the image_id case in onClick
		// runs only for shouts with a picture.
		if ((mShout.getMediaUrl() != null) && !mShout.getMediaUrl().equals("")) {
			imageView.setLocalURI(null);
			imageView.setRemoteURI(String.format("%s%s",
					TownFilePath.DOVE_IMAGE_THUMB_PATH,
					mShout.getMediaUrl()));
			imageView.loadImage();
			imageView.setOnClickListener(this);
		} else {
			imageView.setVisibility(View.GONE);
		}

		View mHead = findViewById(R.id.head_id);
		mHead.setOnClickListener(this);
		View mLocalView = findViewById(R.id.local_id);
		mLocalView.setOnClickListener(this);

		ImageButton mReplyButton = (ImageButton) findViewById(R.id.reply_button);
		mReplyButton.setOnClickListener(this);
		ImageButton mDeleteButton = (ImageButton) findViewById(R.id.delete_button);
		View mShareButton = findViewById(R.id.share_button);
		mShareButton.setOnClickListener(this);

		ImageButton mDialogButton = (ImageButton) findViewById(R.id.dialog_button);

		if (mReplyFlag == 0) {
			mReplyButton
					.setBackgroundResource(R.drawable.new_button_shout_selector);
		}

		// The conversation button is clickable only when this shout replies to another shout;
		// otherwise it gets the other background and no listener.
		if (mShout.getInReplyToShoutId() != 0) {
			mDialogButton.setBackgroundResource(R.drawable.button_dialog);
			mDialogButton.setOnClickListener(this);

		} else {
			mDialogButton.setBackgroundResource(R.drawable.button_dialog_select);
		}

		// Only the author or the user being replied to gets a working delete button; for anyone
		// else no listener is set, so the delete_button case never fires.
		if ((app.getLoginUser().getID() == mShout.getUser().getID())
				|| (app.getLoginUser().getID() == mShout.getInReplyToUserId())) {
			mDeleteButton.setOnClickListener(this);
		} else {
			mDeleteButton.setBackgroundResource(R.drawable.new_menu_no_delete);
		}
	}

	private DeleteTask mDeleteTask;

	private Shout mShout;
	private int mIndex;

	@Override
	public void onClick(View v) {
		// Each case packs the extras its target screen reads; only the reply screen is started for
		// a result.
		switch (v.getId()) {
		case R.id.image_id:
			Bundle bundle = new Bundle();
			bundle.putString("last_image", mShout.getMediaUrl());
			Intent mIntent = new Intent(Shout_View_Activity.this,
					Shout_Image_Activity.class);
			mIntent.putExtras(bundle);
			startActivity(mIntent);
			break;
		case R.id.head_id:
			Bundle _bundle = new Bundle();
			_bundle.putString("uid", String.valueOf(mShout.getUser().getID()));
			_bundle.putString("name", mShout.getUser().getName());
			_bundle.putString("user_avatar", mShout.getUser().getAvatarPath());
			_bundle.putString("user_longNO", String.valueOf(mShout.getUser().getLongNO()));
			Intent in=new Intent(this, User_Activity.class);
			in.putExtras(_bundle);
			startActivity(in);
			break;
		case R.id.local_id:
			Bundle locbundle = new Bundle();
			locbundle.putSerializable("village", mShout.getVillage());
			Intent loc=new Intent(Shout_View_Activity.this, Village_Activity.class);
			loc.putExtras(locbundle);
			startActivity(loc);
			break;
		case R.id.reply_button:
			Intent _mIntent = new Intent(Shout_View_Activity.this,
					Shout_Activity.class);
			Bundle _mbundle = new Bundle();
			// Same "repley_id" key that onCreate reads, so the reply target passes through
			// unchanged.
			_mbundle.putString("repley_id", mReplyId);
			_mbundle.putInt("reply_flag", mReplyFlag);
			_mbundle.putSerializable("village", mShout.getVillage());
			_mIntent.putExtras(_mbundle);
			startActivityForResult(_mIntent, REQUEST_CODE_REPLY);
			break;
		case R.id.dialog_button:
			Bundle dialogbundle = new Bundle();
			dialogbundle.putString("local_id",
					String.valueOf(mShout.getVillage().getLocalId()));
			dialogbundle.putString("uid", String.valueOf(mShout.getUser()
					.getID()));
			dialogbundle.putString("actor_id",
					String.valueOf(mShout.getInReplyToUserId()));
			Intent dialogInter = new Intent(Shout_View_Activity.this,
					Shout_Dialog_Activity.class);
			dialogInter.putExtras(dialogbundle);
			startActivity(dialogInter);
			break;
		case R.id.share_button:
			showDialog(DIALOG_SHARE);
			break;
		case R.id.delete_button:
			showDialog(DIALOG_YESNO);
			break;
		}
	}

	/**
	 * Returns null on success or a localized error message on failure; onPostExecute branches on
	 * that value.
	 */
	private class DeleteTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... parms) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("shout_id", String.valueOf(mShout.getID()));
				bundle.putString("lat", app.getLat());
				bundle.putString("lng", app.getLng());
				bundle.putString("language", app.getLanguage());

				int result = HttpUtils.httpPostCode(
						HttpUtils.API_DELETE_SHOUT, bundle,
						app.getUserName(), app.getPassWord());

				// A non-200 status and any thrown exception both end up as the same failure
				// message.
				if (result != HttpStatus.SC_OK) {
					return getString(R.string.error_delete_shout_fail);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return getString(R.string.error_delete_shout_fail);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.hide();
			// The caller gets back the index it passed at launch, so it can find the deleted row.
			if (result == null) {
				Intent mIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("index", mIndex);
				mIntent.putExtras(bundle);
				setResult(RESULT_OK, mIntent);
				finish();
			} else {
				// mMessage must be set before showDialog, because onPrepareDialog copies it into
				// the alert.
				mMessage = result;
				showDialog(DIALOG_ALERT);
			}
		}
	}

	/**
	 * Cancels the running delete task and hides the progress dialog when
	 * {@link KeyEvent#KEYCODE_BACK} is pressed.
	 */
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {

			// The task is cancelled only while running, but the progress dialog is hidden either
			// way and the back key is consumed by returning true.
			if (AsyncTask.Status.RUNNING == mDeleteTask.getStatus()) {
				mDeleteTask.cancel(true);
			}

			mProgressDialog.hide();
			return true;
		}
		return false;
	}

	private DialogInterface.OnClickListener dialog_click_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// A fresh DeleteTask is made on each confirm, since an AsyncTask instance can be
				// executed only once.
				mDeleteTask = new DeleteTask();
				mDeleteTask.execute((Void[]) null);
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				break;
			}
			dialog.dismiss();
		}
	};

	/**
	 * Message shown by the alert dialog.
	 */
	private String mMessage;

	/**
	 * The alert is built with an empty bundle here; its message is filled in onPrepareDialog
	 * before each showing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		Bundle bundle = new Bundle();
		switch (id) {
		case DIALOG_YESNO:
			bundle.putString("title", getString(R.string.tip_delete));
			bundle.putString("message", getString(R.string.tip_sure_delete));

			dialog = mDialogFactory.onCreateDialog(id, bundle,
					DialogFactory.TYPE_YESNO, dialog_click_listener);
			break;
		case DIALOG_ALERT:
			dialog = mDialogFactory.onCreateDialog(id, bundle,
					DialogFactory.TYPE_ALERT, null);
			break;
		case DIALOG_SHARE:
			bundle.putString("title",
					getString(R.string.title_photo_share_method));
			bundle.putInt("items", R.array.share);
			bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
			dialog = mDialogFactory.onCreateDialog(id, bundle,
					DialogFactory.TYPE_MENU, menu_dialog_listener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Runs before every showing of a managed dialog, so the alert always shows the latest
	 * mMessage.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {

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

	DialogInterface.OnClickListener menu_dialog_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface dialog, int which) {

			// The link carries the logged-in user's id and the village's local id; content and
			// subject are formatted from string resources with the village name.
			String url = "http://share.shoutapp.example/share.html?u="
					+ app.getUserID() + "&v="
					+ mShout.getVillage().getLocalId();
			String content = String.format(
					getString(R.string.share_village_info),
					mShout.getVillage().getName(), url);
			String subject = String.format(
					getString(R.string.share_village_subject), app.getName(),
					mShout.getVillage().getName());
			// which is the position in R.array.share: 0 shares by email, 1 by message, and any
			// other position only closes the dialog.
			switch (which) {
			case 0:
				ShareUtils.shareByEmail(Shout_View_Activity.this, null,
						subject, content);
				break;
			case 1:
				ShareUtils.shareByMessage(Shout_View_Activity.this, content);
				break;
			}
			dialog.dismiss();
		}
	};
	/**
	 * Request code sent with the reply screen launch in onClick.
	 */
	private final int REQUEST_CODE_REPLY = 0;


	/**
	 * Builds a Shout from a CheckIn by copying id, user, village, raw check time, content and
	 * media URL, then picks the reply flag and reply id for the extras.
	 */
	public static void gotoShout_View_Activity(Activity mActivity,Fragment fragment,CheckIn checkIn,int position) {
		Shout shout =new Shout();
		shout.setID(checkIn.getCheckId());
		shout.setUser(checkIn.getUser());
		shout.setVillage(checkIn.getVillage());
		shout.setCreatedAt(checkIn.getRawCheckTime());
		shout.setText(checkIn.getContent());
		shout.setMediaUrl(checkIn.getMediaUrl());
		
		
		Bundle bundle = new Bundle();
		bundle.putInt("index", position);
		bundle.putParcelable("shout", shout);
		
		// Long.valueOf throws NumberFormatException if the stored user id is not numeric.
		long mUserId=Long
				.valueOf(((WwereApp) mActivity.getApplication()).getUserID());
		
		// Example: shout id 0 on the user's own check-in 12 gives flag 0 with "12"; shout id 57
		// gives flag 1 with "57"; shout id 0 on someone else's check-in 12 gives flag 2 with "12".
		if (checkIn.getShoutId() == 0 
				&& checkIn.getUser().getID() == mUserId) {
			bundle.putInt("reply_flag", 0);
			bundle.putString("repley_id", String.valueOf(checkIn.getCheckId()));
		} else if (checkIn.getShoutId() > 0) {
			bundle.putInt("reply_flag", 1);
			bundle.putString("repley_id", String.valueOf(checkIn.getShoutId()));
		} else {
			bundle.putInt("reply_flag", 2);
			bundle.putString("repley_id", String.valueOf(checkIn.getCheckId()));
		}
		
		Intent _intent = new Intent();
		_intent.putExtras(bundle);
		_intent.setClass(mActivity,Shout_View_Activity.class);
		// Starting from the fragment sends the result to the fragment's onActivityResult; without
		// one, the activity gets it.
		if(fragment != null){
			fragment.startActivityForResult(_intent,REQUEST_CODE_SHOUT_VIEW);
		}else{
			mActivity.startActivityForResult(_intent,REQUEST_CODE_SHOUT_VIEW);
		}
	}
	
	/**
	 * A Shout passed in directly is always treated as flag 1, with its own id as the reply id.
	 */
	public static void gotoShout_View_Activity(Activity mActivity,Fragment fragment,Shout shout,int position) {
		Bundle bundle= new Bundle();
		bundle.putInt("index",position);
		bundle.putParcelable("shout", shout);
		bundle.putInt("reply_flag",1);
		bundle.putString("repley_id", String.valueOf(shout.getID()));
		Intent intent = new Intent(mActivity,
				Shout_View_Activity.class);
		intent.putExtras(bundle);
		
		if(fragment != null){
			fragment.startActivityForResult(intent, REQUEST_CODE_SHOUT_VIEW);
		}else{
			mActivity.startActivityForResult(intent, REQUEST_CODE_SHOUT_VIEW);
		}
	}
}
