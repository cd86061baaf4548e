/*
 * Shows the detail screen for one village. The Village passed in the launching intent fills the
 * header at once, then VillageTask fetches the full record into mVillageFull, which drives the
 * counters, like state, mayor and creator panels and every button. Button listeners stay detached
 * until that load succeeds, so clicks that read mVillageFull only come after it is set.
 * Like/unlike, report posts and category changes run as AsyncTasks behind the shared progress
 * dialog, and pressing back on that dialog cancels them. On leaving, the village's like flag is
 * handed back to the caller.
 */
package com.l99.wwere.activity.village;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextPaint;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.activity.shout.Shout_Activity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.activity.zone.Zone_Create_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.layout.LoadingView;
import com.l99.wwere.common.widget.RemoteImageView;
import com.l99.wwere.dlg.DialogFactory;

import java.io.InputStream;

import org.apache.http.HttpStatus;

/**
 * Handles all view clicks in one onClick that switches on view id, and listens for keys on the
 * progress dialog so back can cancel the running posts.
 */
public class Village_Activity extends BaseActivity implements View.OnClickListener, DialogInterface.OnKeyListener{

	/**
	 * Extra key under which gotoVillage_Activity stores the serializable Village that onCreate
	 * reads back.
	 */
	public static final String KEY_VILLAGE = "village";
	/**
	 * Request code gotoVillage_Activity starts this screen with, so the caller gets the
	 * "like_flags" result from onBackPressed under it.
	 */
	public static final int REQUEST_CODE_VILLAGE = 1024;
	
	/**
	 * Shared by both branches of onCheckIn (shout and check-in); a RESULT_OK under it reloads the
	 * village.
	 */
	private final int REQUEST_CODE_CHECK = 1025;
	private final int REQUEST_CODE_VIEW_SHOUT = 1026;
	
	/**
	 * Dialog ids for showDialog; onCreateDialog builds each once and onPrepareDialog refreshes the
	 * text before every show.
	 */
	private final int DIALOG_SHARE = 0;
	private final int DIALOG_REPORT = 1;
	private final int DIALOG_ALERT = 2;
	private final int DIALOG_YESNO = 3;
	
	/**
	 * Like mode codes for PostCodeTask; the no-argument constructor leaves -1, which marks a
	 * report post.
	 */
	private final int MSG_CODE_UNLIKE = 0;
	private final int MSG_CODE_LIKE = 1;
	
	/**
	 * Summary village from the intent; its local id keys every request, and its like flag and
	 * category are kept in step with mVillageFull.
	 */
	private Village mVillage;
	/**
	 * Full record from the server, null until the first VillageTask succeeds.
	 */
	private Village mVillageFull;
	/**
	 * Original extras, passed on unchanged to the shout and user list screens.
	 */
	private Bundle mOldBundle;
	/**
	 * Text for the next alert or yes/no dialog; set before showDialog and read in onPrepareDialog.
	 */
	private String mMessage;
	// postTask
	private PostCodeTask mPostTask;
	private ResetCatTask mResetCatTask;
	// Village head views
	private RemoteImageView mVillageIcon;
	private ImageButton mLikeButton;
	private ImageButton mMapButton;
	private ImageButton mCheckButton;
	private ImageButton mShareButton;
	private ImageButton mReportButton;
	// village Button
	private TextView mShoutButton;
	private TextView mPhotosButton;
	private TextView mUsersButton;
	private TextView mLikeNumText;
	// Layout mayor head text
	private LinearLayout mMayorLayout;
	private RemoteImageView mMayorAvatar;
	private TextView mMayorText;
	private TextView mMayorTime;
	private LinearLayout mMayorTitle;
	// Layout boss head text
	private LinearLayout mBossLayout;
	private RemoteImageView mBossAvatar;
	private TextView mBossText;
	private TextView mBossTime;
	private LinearLayout mBossTitle;
	
	private LoadingView mLoadingView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Routes keys on the progress dialog to onKey so back cancels a running post or category
		// task.
		mProgressDialog.setOnKeyListener(this);
		
		// The extras must hold a village under KEY_VILLAGE; the tasks read mVillage's local id.
		mOldBundle = getIntent().getExtras();
		mVillage = (Village) mOldBundle.getSerializable(KEY_VILLAGE);
		if(null != mVillage) {
			this.setTitle(mVillage.getName());
		}
		this.setContentView(R.layout.layout_village);
		
		mLoadingView = (LoadingView) findViewById(R.id.loading);
		
		mLikeButton = (ImageButton) findViewById(R.id.button_1);
		mMapButton = (ImageButton) findViewById(R.id.button_2);
		mCheckButton = (ImageButton) findViewById(R.id.button_3);
		mShareButton = (ImageButton) findViewById(R.id.button_4);
		mReportButton = (ImageButton) findViewById(R.id.button_5);
		mShoutButton = (TextView) findViewById(R.id.shout_button);
		mPhotosButton = (TextView) findViewById(R.id.gallery_button);
		mUsersButton = (TextView) findViewById(R.id.user_button);
		// Makes the three counter labels bold through their paint, not a typeface.
		TextPaint tp1 = mShoutButton.getPaint(); 
		tp1.setFakeBoldText(true);
		TextPaint tp2 = mPhotosButton.getPaint(); 
		tp2.setFakeBoldText(true);
		TextPaint tp3 = mUsersButton.getPaint(); 
		tp3.setFakeBoldText(true);
		mLikeNumText = (TextView) findViewById(R.id.like_num_id);
		// Mayor and creator sub-views are looked up inside their own containers, so the ids only
		// need to be unique within each.
		mMayorLayout = (LinearLayout) findViewById( R.id.captainId);
		mMayorAvatar = (RemoteImageView) mMayorLayout.findViewById(R.id.captain_avatar_id);
		mMayorText = (TextView) mMayorLayout.findViewById(R.id.captain_name_id);
		mMayorTime = (TextView) mMayorLayout.findViewById(R.id.captain_time_id);
		mMayorTitle = (LinearLayout)findViewById(R.id.captain_title);
		mBossLayout = (LinearLayout)findViewById(R.id.kingId);
		mBossAvatar = (RemoteImageView) mBossLayout.findViewById(R.id.king_avatar_id);
		mBossText = (TextView) mBossLayout.findViewById(R.id.king_name_id);
		mBossTime = (TextView) mBossLayout.findViewById(R.id.king_time_id);
		mBossTitle = (LinearLayout)findViewById(R.id.king_title);
		
		// Fills name, address and icon from the summary so they show while the full record loads.
		setVillageHeadContent(this, mVillage);
		
		mVillageTask = new VillageTask();
		mVillageTask.execute();
		
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Bundle bundle = new Bundle();
		Dialog dlg = null;
		switch (id) {
		case DIALOG_SHARE:
			bundle.putString("title", getString(R.string.title_photo_share_method));
			bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
			bundle.putInt("items", R.array.share_village);
			dlg = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MENU, share_dialog_listener);
			break;
		case DIALOG_REPORT:
			bundle.putString("title", getString(R.string.report_title));
			bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
			bundle.putInt("items", R.array.cloose_report_operate);
			dlg = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MENU, report_dialog_listener);
			break;
		case DIALOG_ALERT:
			dlg = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_ALERT, null);
			break;
		case DIALOG_YESNO:
			bundle.putString("title", getString(R.string.operate_message));
			bundle.putString("position", getString(R.string.operate_yes));
			bundle.putString("negative", getString(R.string.operate_no));
			bundle.putString("message", "");
			dlg = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE, nodata_dialog_listener);
			break;
		default:
			dlg = super.onCreateDialog(id);
			break;
		}
		return dlg;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Bundle bundle = new Bundle();
		switch (id) {
		case DIALOG_ALERT:
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_ALERT);
			break;
		case DIALOG_YESNO:
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_MESSAGE);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		if( Activity.RESULT_OK == resultCode ) {
			switch( requestCode ) {
			case REQUEST_CODE_CHECK :
			case REQUEST_CODE_VIEW_SHOUT :
				mVillageTask = new VillageTask();
				mVillageTask.execute();
				break;
			case Village_Categories_Activity.REQUEST_CODE_CATEGORY :
				// result of the category picker
				Bundle bundle = data.getExtras();
				int new_cat_id = bundle.getInt("cat_id");
				String new_cat_image = bundle.getString("cat_image");
				mResetCatTask = new ResetCatTask(new_cat_id, new_cat_image);
				// The id is posted as params[0], while the image name is held in the task and
				// applied only after the server accepts the change.
				mResetCatTask.execute(String.valueOf(new_cat_id));
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Called first with the summary village and again with the full one after loading; with a null
	 * village it leaves the views as they are. The icon URL is VILLAGE_CATIMG_PATH joined directly
	 * to the village's category image name.
	 */
	protected void setVillageHeadContent(Context ctxt, final Village village) {
		mVillageIcon = (RemoteImageView) findViewById( R.id.icon_id);
		final TextView name = (TextView) findViewById( R.id.name_id);
		final TextView address = (TextView) findViewById( R.id.address_id);
		final View imageView = findViewById( R.id.active_id);
		if(null != village) {
			name.setText(village.getName());
			name.setTransformationMethod(SingleLineTransformationMethod.getInstance());
			address.setText(village.getFullAddress());
			// Clears any local image so loadImage uses the remote URI just set.
			mVillageIcon.setLocalURI(null);
			mVillageIcon.setRemoteURI(String.format("%s%s", TownFilePath.VILLAGE_CATIMG_PATH, village.getCatImage()));
			mVillageIcon.loadImage();
			// The active banner is shown and clickable only while isJoinActive is true; a click
			// opens Village_Web_Activity.
			if(village.isJoinActive()) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setOnClickListener(this);
			}else {
				imageView.setVisibility(View.GONE);
			}
			// Only a catFlag of 1 shows the edit marker and makes the icon open the category
			// picker; any other value disables the icon click.
			if( 1 == village.getCatFlag() ) {
				this.findViewById(R.id.village_cat_edit).setVisibility(View.VISIBLE);
				mVillageIcon.setOnClickListener(this);
			}else {
				this.findViewById(R.id.village_cat_edit).setVisibility(View.GONE);
				mVillageIcon.setClickable(false);
			}
		}
	}
	
	@Override
	public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
		boolean justFinish = false;
		if(event.getAction() == KeyEvent.ACTION_DOWN) {
			switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if( null != mPostTask && AsyncTask.Status.RUNNING == mPostTask.getStatus() ) {
					mPostTask.cancel(true);
				}
				if( null != mResetCatTask && AsyncTask.Status.RUNNING == mResetCatTask.getStatus() ) {
					mResetCatTask.cancel(true);
				}
				mProgressDialog.hide();
				justFinish = true;
				break;
			}
		}
		return justFinish;
	}
	
	@Override
	public void onClick(View v) {
		switch( v.getId() ) {
		case R.id.icon_id:
			// Opens the category picker, passing 0 as the starting cat_id; its answer arrives in
			// onActivityResult.
			Intent reset_intent = new Intent(Village_Activity.this, Village_Categories_Activity.class);
			Bundle cat_bundle = new Bundle();
			cat_bundle.putInt("cat_id", 0);
			reset_intent.putExtras(cat_bundle);
			startActivityForResult(reset_intent, Village_Categories_Activity.REQUEST_CODE_CATEGORY);
			break;
		case R.id.shout_button :
			// A list with entries opens; an empty one shows the yes/no dialog, whose yes button
			// runs onCheckIn. Only the shout list is started for a result, which reloads the
			// village.
			if( 0 < mVillageFull.getCommentNumber() ) {
				Intent intent = new Intent(Village_Activity.this, Village_Shout_Activity.class);
				intent.putExtras(mOldBundle);
				startActivityForResult(intent, REQUEST_CODE_VIEW_SHOUT);
			}else {
				mMessage = getString(R.string.village_no_shout);
				showDialog(DIALOG_YESNO);
			}
			break;
		case R.id.gallery_button :
			if( 0 < mVillageFull.getPhotoNumber() ) {
				Intent intent = new Intent(Village_Activity.this, Village_Photo_Activity.class);
				Bundle bundle = new Bundle();
				// The photo screen receives the full village, while the shout and user screens
				// receive the original extras.
				bundle.putSerializable("village", mVillageFull);
				intent.putExtras(bundle);
				startActivity(intent);
			}else {
				mMessage = getString(R.string.village_no_photo);
				showDialog(DIALOG_YESNO);
			}
			break;
		case R.id.user_button :
			if( 0 < mVillageFull.getUserNumber() ) {
				Intent intent = new Intent(Village_Activity.this, Village_User_Activity.class);
				intent.putExtras(mOldBundle);
				startActivity(intent);
			}else {
				mMessage = getString(R.string.village_no_user);
				showDialog(DIALOG_YESNO);
			}
			break;
		case R.id.captainId:
			// Opens the mayor's profile; this listener is attached only when the mayor has a
			// non-zero id.
			Bundle bundle = new Bundle();
			bundle.putString("uid", String.valueOf(mVillageFull.getMayor().getID()));
			bundle.putString("name", mVillageFull.getMayor().getName());
			bundle.putString("user_avatar", mVillageFull.getMayor().getAvatarPath());
			bundle.putString("user_longNO", String.valueOf(mVillageFull.getMayor().getLongNO()));
			bundle.putString("local_name", mVillageFull.getName());
			Intent intent = new Intent(Village_Activity.this, User_Activity.class);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		case R.id.kingId:
			// Same as the mayor case but for the creator, whose listener also needs a non-zero id.
			Bundle bundle2 = new Bundle();
			bundle2.putString("uid", String.valueOf(mVillageFull.getCreator().getID()));
			bundle2.putString("name", mVillageFull.getCreator().getName());
			bundle2.putString("user_avatar", mVillageFull.getCreator().getAvatarPath());
			bundle2.putString("user_longNO", String.valueOf(mVillageFull.getCreator().getLongNO()));
			bundle2.putString("local_name", mVillageFull.getName());
			Intent intent2 = new Intent();
			intent2.putExtras(bundle2);
			intent2.setClass(Village_Activity.this, User_Activity.class);
			startActivity(intent2);
			break;
		case R.id.button_1:
			// The tag is 1 while liked, set by VillageTask or a previous like. For example, tag 1
			// posts to API_UNLIKE with MSG_CODE_UNLIKE, and on success the tag becomes 0 so the
			// next click likes again.
			int tag = Integer.valueOf(v.getTag().toString());
			int msg_code;
			String url;
			
			if( 1 == tag ) {
				url = HttpUtils.API_UNLIKE;
				msg_code = MSG_CODE_UNLIKE;
			}else {
				url = HttpUtils.API_LIKE;
				msg_code = MSG_CODE_LIKE;
			}
			mPostTask = new PostCodeTask(msg_code);
			mPostTask.execute(url);
			break;
		case R.id.button_2 :
			final Bundle mapBundle = new Bundle();
			mapBundle.putString("local_name", mVillageFull.getName());
			mapBundle.putString("lat", mVillageFull.getLat());
			mapBundle.putString("lng", mVillageFull.getLng());
			final Intent mapIntent = new Intent();
			// The app-wide flag chooses between the two map screens; both receive the same name
			// and coordinates.
			boolean hasGoogleMap = app.getHasGoogleMap();
			if(hasGoogleMap) {
				mapIntent.setClass(Village_Activity.this, Village_Map_Activity.class);
			}else {
				mapIntent.setClass(Village_Activity.this, Village_Map_Activity2.class);
			}
			mapIntent.putExtras(mapBundle);
			startActivity(mapIntent);
			break;
		case R.id.button_3:
			onCheckIn();
			break;
		case R.id.button_4:
			showDialog(DIALOG_SHARE);
			break;
		case R.id.button_5:
			showDialog(DIALOG_REPORT);
			break;
		case R.id.active_id:
			Intent web_intent = new Intent();
			web_intent.putExtra("local_id", String.valueOf(mVillage.getLocalId()));
			web_intent.setClass(Village_Activity.this, Village_Web_Activity.class);
			startActivity(web_intent);
			break;
		}
	}
	
	// Without a location or when farther than 1500 the user shouts instead of checking in
	private void onCheckIn(){
		// A null or empty distance skips the distance test, so a located user without a distance
		// checks in. For example, "2000" opens Shout_Activity with reply_flag 3 and "800" opens
		// Village_Check_Activity. VillageTask uses the same rule to pick the check button's
		// background.
		String distance = mVillageFull.getDistance();
		if( ("0".equals( app.getLat()) && "0".equals(app.getLng()))
				|| (null != distance && !"".equals(distance) && Integer.valueOf(distance) > 1500) ){
			Intent intent = new Intent(Village_Activity.this, Shout_Activity.class);
			Bundle bundle = new Bundle();
			bundle.putString("repley_id", String.valueOf(mVillageFull.getLocalId()));
			bundle.putInt("reply_flag", 3);
			intent.putExtra("village", mVillageFull);
			intent.putExtras(bundle);
			startActivityForResult(intent, REQUEST_CODE_CHECK);
		}else {
			Intent intent = new Intent(Village_Activity.this, Village_Check_Activity.class);
			intent.putExtra("village", mVillageFull);
			startActivityForResult(intent, REQUEST_CODE_CHECK);
		}
	}
	
	/**
	 * Posts a new category for the village; doInBackground returns null on success or a failure
	 * message otherwise.
	 */
	private class ResetCatTask extends AsyncTask<String, Void, String> {
		
		private int mCatId;
		private String mCatImage;
		
		public ResetCatTask( int cat_id , String cat_image ) {
			this.mCatId = cat_id;
			this.mCatImage = cat_image;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground( String... params ) {
			try {
				Bundle bundle = new Bundle();
				bundle.putString("lat", app.getLat());
				bundle.putString("lng", app.getLng());
				bundle.putString("language", app.getLanguage());
				bundle.putString("local_id", String.valueOf(mVillage.getLocalId()));
				bundle.putString("cat_id", params[0]);
				// Any status other than SC_OK, or any exception, falls through to the failure
				// message.
				int code = HttpUtils.httpPostCode(HttpUtils.API_EDIT_VILLAGE_CATEGORY, bundle, app.getUserName(), app.getPassWord());
				if( HttpStatus.SC_OK == code ) {
					return null;
				}
			} catch (Exception e) {}
			return getString(R.string.fail_village_cat);
		}
		
		@Override
		protected void onPostExecute(String message) {
			mProgressDialog.hide();
			if( null == message ) {
				message = getString(R.string.success_village_cat);
				mVillage.setCatId(mCatId);
				mVillageFull.setCatId(mCatId);
				mVillage.setCatImage(mCatImage);
				mVillageFull.setCatImage(mCatImage);
				mVillageIcon.setLocalURI(null);
				mVillageIcon.setRemoteURI(String.format("%s%s", TownFilePath.VILLAGE_CATIMG_PATH, mCatImage));
				mVillageIcon.loadImage();
			}
			mMessage = message;
			showDialog(DIALOG_ALERT);
		}
		
	}
	
	/**
	 * Runs two kinds of post. Report posts (code -1) show a result alert, while like/unlike posts
	 * (code 0 or 1) update the like button and count in place and alert only on failure.
	 */
	private class PostCodeTask extends AsyncTask<String, Void, String> {

		private int mMsgCode = -1;
		
		public PostCodeTask() { }
		
		public PostCodeTask(int msgcode) {
			mMsgCode = msgcode;
		}
		
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				String url = params[0];
				Bundle bundle = new Bundle();
				bundle.putString("lat", app.getLat());
				bundle.putString("lng", app.getLng());
				bundle.putString("language", app.getLanguage());
				bundle.putString("target_id", String.valueOf(mVillage.getLocalId()));
				// target_type is sent only for like and unlike posts.
				if( -1 != mMsgCode ) bundle.putString("target_type", "140");
				int code = HttpUtils.httpPostCode(url, bundle, app.getUserName(), app.getPassWord());
				if( HttpStatus.SC_OK == code ) {
					// Report success returns the confirmation text, like/unlike success returns
					// null, and any failure returns wait_fail.
					return (-1 == mMsgCode ? getString(R.string.wait_ok_modify_village) : null );
				}
			} catch (Exception e) {
			}
			return getString(R.string.wait_fail);
		}
		
		@Override
		protected void onPostExecute(String message) {
			mProgressDialog.hide();
			// A failed like/unlike shows the alert and returns before the count or button change.
			if( -1 != mMsgCode && null != message ) {
				mMessage = message;
				showDialog(DIALOG_ALERT);
				return;
			}
			// The count is taken from the displayed text and adjusted locally, not fetched again.
			// For example, "5" becomes "6" on like, and "0" stays "0" on unlike because of
			// Math.max.
			int count = Integer.valueOf( mLikeNumText.getText().toString() );
			switch( mMsgCode ) {
			case -1:
				mMessage = message;
				showDialog(DIALOG_ALERT);
				break;
			case MSG_CODE_UNLIKE :
				mLikeButton.setBackgroundResource(R.drawable.button_unlike);
				mLikeButton.setTag(0);
				count = Math.max(count-1, 0);
				mVillageFull.setLikeFlag(0);
				mVillage.setLikeFlag(0);
				mLikeNumText.setText(String.valueOf(count));
				break;
			case MSG_CODE_LIKE :
				mLikeButton.setBackgroundResource(R.drawable.button_like);
				mLikeButton.setTag(1);
				count++;
				mVillageFull.setLikeFlag(1);
				mVillage.setLikeFlag(1);
				mLikeNumText.setText(String.valueOf(count));
				break;
			}
		}

	}
	
	/**
	 * Reassigned on every reload so onDestroy cancels the latest one.
	 */
	private VillageTask mVillageTask;
	private class VillageTask extends AsyncTask<Void, Void, String> {
		
		@Override
		public void onPreExecute() {
			mShoutButton.setText(String.format(getString(R.string.button_village_shout), 0));
			mPhotosButton.setText(String.format(getString(R.string.button_village_photo), 0));
			mUsersButton.setText(String.format(getString(R.string.button_village_user), 0));
			 mShoutButton.setOnClickListener(null);
			 mPhotosButton.setOnClickListener(null);
			 mUsersButton.setOnClickListener(null);
			 mCheckButton.setOnClickListener(null);
			 mShareButton.setOnClickListener(null);
			 mReportButton.setOnClickListener(null);
			 mMapButton.setOnClickListener(null);
			 mLikeButton.setOnClickListener(null);
		}
		
		@Override
		protected String doInBackground(Void... params) {
			Bundle bundle = new Bundle();
			bundle.putString("lat", app.getLat());
			bundle.putString("lng", app.getLng());
			bundle.putString("language", app.getLanguage());
			bundle.putString("local_id", String.valueOf(mVillage.getLocalId()));
			InputStream inputStream;
			Village village = null;
			try {
				inputStream = HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_INFO, bundle, true, app.getUserName(), app.getPassWord());
				village = JsonUtils.createVillageByJsonData(inputStream);
				if(null != village) {
					mVillageFull = village;
					return null;
				}
			} catch (TownfilePurviewException e) {
				e.printStackTrace();
			} catch (TownfileUnknownException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
			return getString(R.string.error_get_village);
		}
		
		@Override
		protected void onPostExecute(String message) {
			mLoadingView.setVisibility(View.GONE);
			if( null != mVillageFull ) {
				setVillageHeadContent(Village_Activity.this, mVillageFull);
				
				// Sets both the drawable and the tag that the like click reads to pick like or
				// unlike.
				if( mVillageFull.getLikeFlag() == 1 ) {
					mLikeButton.setBackgroundResource(R.drawable.button_like);
					mLikeButton.setTag(1);
				}else {
					mLikeButton.setBackgroundResource(R.drawable.button_unlike);
					mLikeButton.setTag(0);
				}
				// 喜欢数量
				mLikeNumText.setText(String.valueOf(mVillageFull.getLikeNumber()));
				
				mShoutButton.setText(String.format(getString(R.string.button_village_shout), mVillageFull.getCommentNumber()));
				mPhotosButton.setText(String.format(getString(R.string.button_village_photo), mVillageFull.getPhotoNumber()));
				mUsersButton.setText(String.format(getString(R.string.button_village_user), mVillageFull.getUserNumber()));
				// The mayor panel and its click listener appear only when a mayor is present with
				// a non-zero id.
				if( null != mVillageFull.getMayor() && 0 != mVillageFull.getMayor().getID() ) {
					mMayorTitle.setVisibility(View.VISIBLE);
					mMayorLayout.setVisibility(View.VISIBLE);
					mMayorAvatar.setLocalURI(null);
					mMayorAvatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH, mVillageFull.getMayor().getAvatarPath()));
					mMayorAvatar.loadImage();
					mMayorText.setText(mVillageFull.getMayor().getName());
					mMayorTime.setText(String.format(getString(R.string.village_format_mayer, mVillageFull.getMayorTime())));
					mMayorLayout.setOnClickListener(Village_Activity.this);
				}else {
					mMayorTitle.setVisibility(View.GONE);
					mMayorLayout.setVisibility(View.GONE);
				}
				if( null != mVillageFull.getCreator() && 0 != mVillageFull.getCreator().getID() ) {
					mBossTitle.setVisibility(View.VISIBLE);
					mBossLayout.setVisibility(View.VISIBLE);
					mBossAvatar.setLocalURI(null);
					mBossAvatar.setRemoteURI(String.format("%s%s", TownFilePath.AVATAR_PATH, mVillageFull.getCreator().getAvatarPath()));
					mBossAvatar.loadImage();
					// The creator's name is last name followed directly by first name, with no
					// separator.
					mBossText.setText(mVillageFull.getCreator().getLastName() + mVillageFull.getCreator().getFirstName());
					mBossTime.setText(String.format(getString(R.string.village_format_boss), mVillageFull.getCreateTime()));
					mBossLayout.setOnClickListener(Village_Activity.this);
				}else {
					mBossTitle.setVisibility(View.GONE);
					mBossLayout.setVisibility(View.GONE);
				}
				mPhotosButton.setOnClickListener(Village_Activity.this);
				mUsersButton.setOnClickListener(Village_Activity.this);
				mShoutButton.setOnClickListener(Village_Activity.this);
				mCheckButton.setOnClickListener(Village_Activity.this);
				// Matches onCheckIn: the shout background when there is no location or the
				// distance exceeds 1500, otherwise the check-in background.
				if( "0".equals(app.getLat()) && "0".equals(app.getLng()) ) {
					mCheckButton.setBackgroundResource(R.drawable.new_button_shout_selector);
				}else {
					String distance = mVillageFull.getDistance();
					if( null != distance && !"".equals(distance) && Integer.valueOf(distance) > 1500 ){
						mCheckButton.setBackgroundResource(R.drawable.new_button_shout_selector);
					}else {
						mCheckButton.setBackgroundResource(R.drawable.new_button_check_selector);
					}
				}
				mShareButton.setOnClickListener(Village_Activity.this);
				mReportButton.setOnClickListener(Village_Activity.this);
				mMapButton.setOnClickListener(Village_Activity.this);
				mLikeButton.setOnClickListener(Village_Activity.this);
			}else {
				mMessage = message;
				showDialog(DIALOG_ALERT);
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		if( null != mPostTask && AsyncTask.Status.RUNNING == mPostTask.getStatus() ) {
			mPostTask.cancel(true);
		}
		if( null != mResetCatTask && AsyncTask.Status.RUNNING == mResetCatTask.getStatus() ) {
			mResetCatTask.cancel(true);
		}
		if( null != mVillageTask && AsyncTask.Status.RUNNING == mVillageTask.getStatus() ) {
			mVillageTask.cancel(true);
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("like_flags", new int[] { mVillage.getLikeFlag() });
		setResult(RESULT_OK, intent);
		this.finish();
	}
	
	/**
	 * The message and subject embed the share link built from the user id and village local id.
	 * Item 0 opens the publish screen with the full village, item 1 shares by email and item 2 by
	 * message.
	 */
	private DialogInterface.OnClickListener share_dialog_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick( DialogInterface dialog, int which ) {
			final String shareUrl = "http://wwere.L99.com/share.html?u=" + app.getUserID() + "&v=" + mVillage.getLocalId();
			final String message = String.format(getString(R.string.share_village_info), mVillage.getName(), shareUrl);
			final String subject = String.format(getString(R.string.share_village_subject), app.getName(), mVillage.getName());
			switch( which ) {
			case 0 :
				Intent intent = new Intent(Village_Activity.this, Village_Publish_Activity.class);
				intent.putExtra("village", mVillageFull);
				startActivity(intent);
				break;
			case 1 :
				ShareUtils.shareByEmail(Village_Activity.this, null, subject, message);
				break;
			case 2 :
				ShareUtils.shareByMessage(Village_Activity.this, message);
				break;
			}
		}
	};
	
	/**
	 * Item 0 opens Zone_Create_Activity to modify the full village; items 1 to 5 send a report
	 * through a no-argument PostCodeTask, so the result shows as an alert. The dialog is dismissed
	 * after any choice.
	 */
	private DialogInterface.OnClickListener report_dialog_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick( DialogInterface dialog, int which ) {
			switch( which ) {
			case 0 :
				Intent intent = new Intent(Village_Activity.this, Zone_Create_Activity.class);
				intent.putExtra(Zone_Create_Activity.KEY_TYPE, Zone_Create_Activity.TYPE_MODIFY);
				intent.putExtra(Zone_Create_Activity.KEY_VILLAGE, mVillageFull);
				startActivity(intent);
				break;
			case 1 :
				mPostTask = new PostCodeTask();
				mPostTask.execute(HttpUtils.API_VILLAGE_CORRECT_REPORT);
				break;
			case 2 :
				mPostTask = new PostCodeTask();
				mPostTask.execute(HttpUtils.API_VILLAGE_CORRECT_CLOSE);
				break;
			case 3 :
				mPostTask = new PostCodeTask();
				mPostTask.execute(HttpUtils.API_VILLAGE_CORRECT_REPEAT);
				break;
			case 4 :
				mPostTask = new PostCodeTask();
				mPostTask.execute(HttpUtils.API_VILLAGE_CORRECT_COORDINATE);
				break;
			case 5 :
				mPostTask = new PostCodeTask();
				mPostTask.execute(HttpUtils.API_VILLAGE_CORRECT_CATEGORY);
				break;
			}
			dialog.dismiss();
		}
	};

	/**
	 * Yes goes to onCheckIn, so an empty shout, photo or user list offers a check-in or shout
	 * instead; any other button only dismisses.
	 */
	private DialogInterface.OnClickListener nodata_dialog_listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				onCheckIn();
				break;
			}
			dialog.dismiss();
		}
	};
	
	/**
	 * Starts this screen for a result from a fragment when one is given, so the fragment's
	 * onActivityResult gets it, otherwise from the activity; the activity is always the intent's
	 * context.
	 */
	public static void gotoVillage_Activity(Activity activity, Fragment fragment, Village village) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(KEY_VILLAGE, village);
		Intent intent = new Intent(activity, Village_Activity.class);
		intent.putExtras(bundle);
		if (null != fragment) {
			fragment.startActivityForResult(intent, REQUEST_CODE_VILLAGE);
		}else {
			activity.startActivityForResult(intent, REQUEST_CODE_VILLAGE);
		}
	}
	
}
