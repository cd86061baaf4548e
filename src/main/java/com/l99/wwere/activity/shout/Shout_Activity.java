/*
 * Posts a shout for a village, with an optional attached photo. The reply flag from the intent
 * picks the screen title here and, in ShoutTask, the API endpoint and which id parameter goes with
 * it. The photo takes this path: add-image tap, a camera or gallery menu, onActivityResult,
 * EditImage_Activity (request 2), then a preview on the button. mUploadPhotoFlag decides whether
 * mAvatarPath is uploaded. On success the task deletes the photo file and the activity finishes
 * with RESULT_OK; on failure the alert shows the error text set in mMessage.
 */
package com.l99.wwere.activity.shout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.EditImage_Activity;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.TownFileKey;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.ShoutTextWatcher;
import com.l99.wwere.common.widget.RemoteVillageView;
import com.l99.wwere.dlg.DialogFactory;

import java.io.File;

/**
 * 留言村庄活动类
 *
 */
public class Shout_Activity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, DialogInterface.OnKeyListener {

	public static final String KEY_INDEX = "index";
	
	public static final String KEY_SHOUT = "shout";

	/**
	 * Intent extra holding the id that becomes mShoutId. The key string is used as spelled, so the
	 * sender must use the same spelling.
	 */
	public static final String KEY_REPLY_ID = "repley_id";
	
	public static final String KEY_REPLY_FLAG = "reply_flag";
	
	private final int DIALOG_ALERT = 0;

	/**
	 * Camera-or-gallery source menu.
	 */
	private final int DIALOG_IMAGE_ADD = 1;

	private final int DIALOG_IMAGE_MODIFY = 2;

	/**
	 * Yes/No confirmation, shown instead of the source menu when a photo is already attached.
	 */
	private final int DIALOG_IMAGE_PRE_ADD = 3;
 	
	private ImageView mAddImage = null;
	
	private Button mBtnShout = null;

	private EditText mShoutText = null;

	private ShoutTask mShoutTask;

	private String mMessage;
	
	/**
	 * Path of the chosen photo. It is set from the gallery's real path or the camera temp file,
	 * then replaced by the path EditImage_Activity returns.
	 */
	private String mAvatarPath;

	private String mShoutId;

	/**
	 * 0 adds a shout to a check, 1 replies to a shout, 2 replies to a check, and 3 adds a shout to
	 * a local. It drives the title and the URL. The -1 default is always overwritten in onCreate,
	 * and Bundle.getInt gives 0 when the extra is missing.
	 */
	private int mReplyFlag = -1;
	
	/**
	 * Set to true only when the editor returns an image. ShoutTask uploads mAvatarPath only while
	 * this is set.
	 */
	private boolean mUploadPhotoFlag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_shout);

		// 进度对话框的取消事件监听
		mProgressDialog.setOnKeyListener(this);

		// 获取前一个活动传递过来的留言编号和回复类型
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras, including a Village under "village". Both are dereferenced
		// with no check.
		mShoutId = bundle.getString(KEY_REPLY_ID);
		mReplyFlag = bundle.getInt(KEY_REPLY_FLAG);

		Village mVillage = (Village) bundle.getSerializable("village");

		// Flag 0 shows the add title, 3 the check title, and every other value, such as 1 and 2,
		// the reply title.
		switch (mReplyFlag) {
		case 0:
			setTitle(R.string.shout_add);
			break;
		case 3:
			setTitle(R.string.shout_check);
			break;
		default:
			setTitle(R.string.shout_reply);
			break;
		}

		// 绑定留言界面的相关控件
		mBtnShout = (Button) findViewById(R.id.btn_reply_id);
		mBtnShout.setOnClickListener(this);

		mShoutText = (EditText) findViewById(R.id.reply_edittext);
		mShoutText.setOnEditorActionListener(this);

		mAddImage = (ImageView) findViewById(R.id.addImage);
		mAddImage.setOnClickListener(this);

		TextView reply_num = (TextView) findViewById(R.id.show_reply_text_num);
		mShoutText.addTextChangedListener(new ShoutTextWatcher(reply_num));

		RemoteVillageView icon = (RemoteVillageView) findViewById(R.id.village_cat_id);
		icon.setLocalURI(null);
		// The icon URI is the category-image path prefix joined directly to the village's category
		// image name.
		icon.setRemoteURI(String.format("%s%s", TownFilePath.VILLAGE_CATIMG_PATH, mVillage.getCatImage()));
		icon.loadImage();

		TextView name = (TextView) findViewById(R.id.village_name_id);
		name.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		name.setText(mVillage.getName());

		TextView address = (TextView) findViewById(R.id.village_address_id);
		address.setText(mVillage.getFullAddress());
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean processed = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				if (AsyncTask.Status.RUNNING == mShoutTask.getStatus()) {
					mShoutTask.cancel(true);
				}

				mProgressDialog.hide();

				processed = true;
				break;
			}
		}

		return processed;
	}

	/**
	 * When a photo is already attached, the user is asked to confirm replacing it before the
	 * source menu opens.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.addImage:
			if(mUploadPhotoFlag == false){
				showDialog(DIALOG_IMAGE_ADD);
			}else{
				showDialog(DIALOG_IMAGE_PRE_ADD);
			}
			break;
		case R.id.btn_reply_id:
			onShout();
			break;
		}
	}

	/**
	 * Empty or whitespace-only text sends nothing and shows no message.
	 */
	private void onShout() {
		Editable text = mShoutText.getText();

		// 留言内容不为空时才发送
		if ((null != text) && (0 != text.toString().trim().length())) {
			mShoutTask = new ShoutTask();
			mShoutTask.execute();
		}
	}

	/**
	 * Each menu dialog gets its own listener. The order of items in each string array sets the
	 * "which" index those listeners switch on.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Bundle bundle = new Bundle();

		switch (id) {
		case DIALOG_ALERT:
			dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_ALERT, null);
			break;
		case DIALOG_IMAGE_ADD:

			bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
			bundle.putString("title", getString(R.string.select_photo));
			bundle.putInt("items", R.array.photo_method);

			dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MENU, dialog_click_listener_add);
			break;
		case DIALOG_IMAGE_MODIFY:

			bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
			bundle.putString("title", getString(R.string.title_photo_manage));
			bundle.putInt("items", R.array.vilage_photo_modify);

			dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MENU, dialog_click_listener_modify);
			break;
		case DIALOG_IMAGE_PRE_ADD:

			bundle.putString("title", getString(R.string.select_photo));
			bundle.putString("message", getString(R.string.tip_change_photo));
			bundle.putString("position", getString(R.string.operate_yes));
			bundle.putString("negative", getString(R.string.operate_no));

			dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE, dialog_click_listener_pre_add);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Yes resets the preview to the default camera picture and reopens the source menu. The upload
	 * flag is changed only when the editor's result arrives.
	 */
	private DialogInterface.OnClickListener dialog_click_listener_pre_add = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int button) {
			dialog.dismiss();

			switch (button) {
			case DialogInterface.BUTTON_POSITIVE:
				mAddImage.setBackgroundResource(R.drawable.camera_picture2x);
				showDialog(DIALOG_IMAGE_ADD);
				break;
			}
		}
	};
	
	/**
	 * Item 0 opens the camera with request code 1, and item 1 the gallery with request code 0.
	 * onActivityResult routes on these codes.
	 */
	private DialogInterface.OnClickListener dialog_click_listener_add = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case 0:
				ShareUtils.startCamera(Shout_Activity.this, 1);
				break;
			case 1:
				ShareUtils.startMediaStore(Shout_Activity.this, 0);
				break;
			}
		}
	};

	/**
	 * Item 0 picks a new gallery image. Item 1 drops the photo from the upload by clearing the
	 * flag, and leaves the preview as it is.
	 */
	private DialogInterface.OnClickListener dialog_click_listener_modify = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {

			switch (which) {
			case 0:
				ShareUtils.startMediaStore(Shout_Activity.this, 0);
				break;
			case 1:
				mUploadPhotoFlag = false;
				break;
			}
		}
	};
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		Bundle bundle = new Bundle();

		switch (id) {
		case DIALOG_ALERT:
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_ALERT);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	/**
	 * Request codes: 0 is the gallery, 1 the camera, 2 the image editor. Any result other than
	 * RESULT_OK is ignored entirely.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 0:
				if (resultCode == RESULT_OK && null != data) {
					// 获取照片uri
					Uri originalUri = data.getData();
					// Turns the gallery's content Uri into a file path that the editor and the
					// upload can open.
					mAvatarPath = ShareUtils.getRealPathFromURI(this, originalUri);

					Intent intent = new Intent(Shout_Activity.this, EditImage_Activity.class);
					intent.putExtra("image_path", mAvatarPath);

					startActivityForResult(intent, 2);
				}
				break;
			case 1:
				if (resultCode == RESULT_OK) {

					// This branch reads nothing from the result intent. It takes the capture to be
					// at temp.jpg under the app cache path.
					mAvatarPath = app.getCachePath() + "temp.jpg";
					
					Intent intent = new Intent(Shout_Activity.this, EditImage_Activity.class);
					intent.putExtra("image_path", mAvatarPath);

					startActivityForResult(intent, 2);
					
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					// The editor returns its own output path under "image_path". That path
					// replaces the source path and is the one uploaded and later deleted.
					mAvatarPath = data.getStringExtra("image_path");
					Bitmap bitmap = BitmapFactory.decodeFile(mAvatarPath);
					mAddImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
					mUploadPhotoFlag = true; 
				} else {
					// 恢复默认图片
					mAddImage.setBackgroundResource(R.drawable.camera_picture2x);
					mUploadPhotoFlag = false;
				}
				break;
			}

		}
	}
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean processed = false;

		switch (view.getId()) {
		case R.id.reply_edittext:
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
				ShareUtils.hideSoftKeyboard(this);
				onShout();
				processed = true;
				break;
			}
			break;
		}

		return processed;
	}

	/**
	 * 发送留言异步任务线程类
	 * 
	 */
	public class ShoutTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			// 发送时显示进度对话框
			mProgressDialog.show();
		}

		/**
		 * Builds the form fields, then uses mReplyFlag to choose the endpoint and the name of the
		 * id field. For example, flag 1 posts to API_REPLY_SHOUT with in_reply_to_shout_id set to
		 * mShoutId. Returns null on success, or the send-error text.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String message = null;

			String shout = mShoutText.getText().toString().trim();

			Bundle data = new Bundle();
			data.putString("source", "key:YOUR_SOURCE_KEY");
			data.putString(KEY_SHOUT, shout);
			data.putString("lat", app.getLat());
			data.putString("lng", app.getLng());
			data.putString("language", app.getLanguage());

			try {
				String url = null;

				switch (mReplyFlag) {
				case 0:
					url = HttpUtils.API_ADD_CHECK_SHOUT;
					data.putString(TownFileKey.REPLY_TO_CHECK, mShoutId);
					break;
				case 1:
					url = HttpUtils.API_REPLY_SHOUT;
					data.putString("in_reply_to_shout_id", mShoutId);
					break;
				case 2:
					url = HttpUtils.API_REPLY_CHECK;
					data.putString("in_reply_to_check_id", mShoutId);
					break;
				case 3:
					url = HttpUtils.API_CHECK_ADD_SHOUT;
					data.putString("local_id", mShoutId);
					break;
				}

				// The photo path is sent only while mUploadPhotoFlag is true, and null otherwise.
				// If the response does not parse to a Shout, that counts as a failure, just like
				// an exception.
				Shout shoutDo = JsonUtils.createShoutByJsonData(HttpUtils.uploadRequest(url, data, mUploadPhotoFlag ? mAvatarPath : null, app.getUserName(), app.getPassWord()));
				// 发送结果为空
				if (shoutDo == null) {
					message = getString(R.string.exception_send);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				message = getString(R.string.exception_send);
			}

			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			// 隐藏进度对话框
			mProgressDialog.hide();
			// 删除选择图片 (once sent; a failed send keeps it for a retry)
			if (null == result && mAvatarPath != null) {
				File file = new File(mAvatarPath);
				if (file.exists()) {
					file.delete();
				}
			}

			// Success returns RESULT_OK with an empty intent so the caller can refresh.
			if (null == result) {
				Intent data = new Intent();
				setResult(RESULT_OK, data);

				finish();
			} else {
				mMessage = result;
				showDialog(DIALOG_ALERT);
			}
		}
	}
}
