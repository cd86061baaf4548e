/*
 * Checks the user in at one Village, which is passed as the serializable "village" extra. The
 * screen shows the village's icon, name and address and takes an optional shout and an optional
 * photo. The photo comes from the camera or the gallery and passes through EditImage_Activity,
 * which sets mAvatarPath and mUploadPhotoFlag. That flag later decides whether CheckInTask uploads
 * the file or sends a plain post. On success the form is replaced by an asset page, checkin.html,
 * in the user's language, with the parsed CheckInExtend exposed to its scripts, and the earned
 * points are added to the login user's weekly experience. On failure an alert shows the message
 * kept in mMessage.
 */
package com.l99.wwere.activity.village;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.EditImage_Activity;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.CheckInExtend;
import com.l99.wwere.bussiness.bin.Score;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.ShoutTextWatcher;
import com.l99.wwere.common.widget.RemoteVillageView;
import com.l99.wwere.dlg.DialogFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Village_Check_Activity extends BaseActivity implements
		TextView.OnEditorActionListener, View.OnClickListener, DialogInterface.OnKeyListener {
	private Village mVillage;
	/**
	 * onPostExecute sets this before calling showDialog(DIALOG_ALERT). onPrepareDialog reads it,
	 * so a cached alert shows the latest text each time.
	 */
	private String mMessage;

	private LinearLayout mWebLayout;
	private WebView mWebView;

	private ImageView mAddImage;
	private String mAvatarPath;
	private EditText mShoutText;

	/**
	 * These dialog ids link showDialog calls to the cases in onCreateDialog and onPrepareDialog.
	 */
	private final int	DIALOG_ALERT			= 0;
	private final int	DIALOG_IMAGE_ADD		= 1;
	private final int	DIALOG_IMAGE_MODIFY		= 2;
	private final int	DIALOG_IMAGE_PRE_ADD	= 3;
	/**
	 * Becomes true only after EditImage_Activity returns an edited path. It is cleared by Yes in
	 * the replace prompt or by the second item of the modify menu.
	 */
	private boolean		mUploadPhotoFlag		= false;

	/**
	 * Written by the background task on success and read in onPostExecute on the UI thread.
	 */
	private CheckInExtend mCheckInExtend;
	/**
	 * Kept so that onKey can cancel the task while the progress dialog is showing.
	 */
	private CheckInTask mCheckInTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.tab_check));
		
		//添加自定义的KeyListener
		mProgressDialog.setOnKeyListener(this);
		
		// 设置布局
		setContentView(R.layout.layout_village_check);
		

		// 获取传递[mVillage]对象
		mVillage = (Village) getIntent().getExtras().getSerializable("village");

		// 签到按钮
		findViewById(R.id.check_button_id).setOnClickListener(this);

		// 吼吼输入框
		mShoutText = (EditText) findViewById(R.id.reply_edittext);
		mShoutText.setOnEditorActionListener(this);

		// 签到成功后显示的WebView
		mWebLayout = (LinearLayout) findViewById(R.id.check_result_id);
		mWebView = (WebView) findViewById(R.id.webview_id);

		// 签到上传图片
		mAddImage = (ImageView) findViewById(R.id.addImage);
		mAddImage.setOnClickListener(this);

		// 显示输入字数
		TextView reply_num = (TextView) findViewById(R.id.show_reply_text_num);
		mShoutText.addTextChangedListener(new ShoutTextWatcher(reply_num));

		// 设置[镇地]的ICON
		RemoteVillageView icon = (RemoteVillageView) findViewById(R.id.village_cat_id);
		// The icon is loaded only from the remote category image path, which is the prefix
		// followed by the village's category image name.
		icon.setLocalURI(null);
		icon.setRemoteURI(String.format("%s%s", TownFilePath.VILLAGE_CATIMG_PATH, mVillage.getCatImage()));
		icon.loadImage();

		// 设置[镇地]的名称	
		TextView name = (TextView) findViewById(R.id.village_name_id);
		name.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		name.setText(mVillage.getName());

		// 设置[镇地]的地址
		TextView address = (TextView) findViewById(R.id.village_address_id);
		address.setText(mVillage.getFullAddress());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_button_id:
			onCheckIn();
			break;
		case R.id.addImage:
			// If a photo is already chosen, the user is first asked whether to replace it;
			// otherwise the camera/gallery menu opens directly.
			if (mUploadPhotoFlag) {
				showDialog(DIALOG_IMAGE_PRE_ADD);
			} else {
				showDialog(DIALOG_IMAGE_ADD);
			}
			break;
		}
	}

	private void onCheckIn() {
		// An AsyncTask instance can run only once, so each check-in builds a new task; the field
		// then points to the latest one.
		mCheckInTask = new CheckInTask();
		mCheckInTask.execute();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.reply_edittext:
			switch (actionId) {
			// Send and Done both hide the keyboard and check in. Other actions return false so the
			// default handling still runs.
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
				// 隐藏键盘
				ShareUtils.hideSoftKeyboard(this);

				// 签到操作
				onCheckIn();
				return true;
			}
			break;
		}
		return false;
	}

	private class CheckInTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Bundle bundle = new Bundle();
			// Every parameter is sent as a string. The position is the app's stored fix at the
			// moment of check-in.
			bundle.putString("lat", app.getLat());
			bundle.putString("lng", app.getLng());
			bundle.putString("language", app.getLanguage());
			bundle.putString("local_id", String.valueOf(mVillage.getLocalId()));
			bundle.putString("source", "key:SOURCE_KEY_PLACEHOLDER");

			String strShout = mShoutText.getText().toString();
			// An empty shout is left out of the request entirely.
			if (strShout != null && !strShout.equals("")) {
				bundle.putString("shout", strShout);
			}
			try {
				String username = app.getUserName();
				String password = app.getPassWord();
				InputStream in = null;
				// With a chosen photo, the file at mAvatarPath is uploaded along with the same
				// parameters; both paths send the user's credentials.
				if (mUploadPhotoFlag) {
					in = HttpUtils.uploadRequest(HttpUtils.API_VILLAGE_CHECK, bundle, mAvatarPath, username, password);
				} else {
					in = HttpUtils.httpPostRequest(HttpUtils.API_VILLAGE_CHECK, bundle, username, password);
				}
				// A non-null parse marks success, and returning null tells onPostExecute there is
				// no error. A null parse or any exception falls through to the generic failure
				// message.
				CheckInExtend extand = JsonUtils.createCheckInExtendByJsonData(in);
				if (extand != null) {
					mCheckInExtend = extand;
					return null;
				}
			}catch (TownfilePurviewException e) {
				e.printStackTrace();
			} catch (TownfileUnknownException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return getString(R.string.error_check_fail);
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.hide();

			// The photo file is deleted once the check-in has succeeded; a failed one keeps it for a retry.
			if (result == null && mAvatarPath != null) {
				File file = new File(mAvatarPath);
				if (file.exists()) {
					file.delete();
				}
			}
			if (result == null) {
				LinearLayout checkLayout = (LinearLayout) findViewById(R.id.check_village_id);
				checkLayout.setVisibility(View.GONE);

				mWebLayout.setVisibility(View.VISIBLE);
				mWebView.getSettings().setJavaScriptEnabled(true);
				// JavaScript is enabled and the object is bound under the name "data" before
				// loadUrl, so the loaded page can reach it.
				mWebView.addJavascriptInterface(mCheckInExtend, "data");
				AssetManager am = getAssets();
				String[] fileList = null;
				try {
					// The asset folder named by the app language is listed. If it has entries,
					// that folder's checkin.html is loaded; if it is empty or listing fails, the
					// "en" copy is loaded.
					fileList = am.list(app.getLanguages());
				} catch (IOException e) {
					e.printStackTrace();
				}

				String url = null;
				if (fileList != null && fileList.length != 0) {
					url = String.format("file:///android_asset/%s/checkin.html", app.getLanguages());
				}else {
					url = String.format("file:///android_asset/en/checkin.html");
				}
				mWebView.loadUrl(url);

				//增加签到所获得经验
				User user = app.getLoginUser();
				// Weekly experience is stored as a string. For example, "120" with scores of 10
				// and 5 becomes "135". A value that is not numeric makes parseInt throw.
				int weekxp = Integer.parseInt(user.getWeekExp());
				for (Score score : mCheckInExtend.getScores()) {
					weekxp += score.getPoints();
				}
				user.setWeekExp(String.valueOf(weekxp));
			} else {
				mMessage = result;
				showDialog(DIALOG_ALERT);
			}
		}
	}

	// 处理返回按钮
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only a back key press while the dialog is up is consumed (returns true); every other key
		// is left for the dialog to handle.
		boolean isKeyBack = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
			isKeyBack = true;

			// 停止任务
			if (mCheckInTask != null && AsyncTask.Status.RUNNING == mCheckInTask.getStatus()) {
				// A cancelled AsyncTask skips onPostExecute, so neither the result page nor the
				// alert appears.
				mCheckInTask.cancel(true);
			}
			mProgressDialog.hide();
		}
		return isKeyBack;
	}

	// 点击返回按钮时
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Back always reports RESULT_OK with an empty intent, whether or not a check-in took
		// place.
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}
	
	// 创建Dialog
	@Override
	protected Dialog onCreateDialog(int id) {
		// The Activity creates each dialog once and caches it; the alert's text is supplied later
		// in onPrepareDialog.
		Dialog dialog = null;
		Bundle bundle = new Bundle();
		switch (id) {
		case DIALOG_ALERT:
			dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_ALERT, null);
			break;
		case DIALOG_IMAGE_PRE_ADD:
			bundle.putString("title", getString(R.string.select_photo));
			bundle.putString("message", getString(R.string.tip_change_photo));
			// The factory reads the positive button label from the key "position".
			bundle.putString("position", getString(R.string.operate_yes));
			bundle.putString("negative", getString(R.string.operate_no));
			dialog = this.mDialogFactory.onCreateDialog(id, bundle,	DialogFactory.TYPE_MESSAGE, dialog_click_listener_pre_add);
			break;
		case DIALOG_IMAGE_ADD:
			bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
			bundle.putString("title", getString(R.string.select_photo));
			bundle.putInt("items", R.array.photo_method);
			dialog = this.mDialogFactory.onCreateDialog(id, bundle,	DialogFactory.TYPE_MENU, dialog_click_listener_add);
			break;
		case DIALOG_IMAGE_MODIFY:
			bundle.putInt("icon", android.R.drawable.ic_menu_preferences);
			bundle.putString("title", getString(R.string.title_photo_manage));
			bundle.putInt("items", R.array.vilage_photo_modify);
			dialog = this.mDialogFactory.onCreateDialog(id, bundle,	DialogFactory.TYPE_MENU, dialog_click_listener_modify);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	// 准备Dialog
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Bundle bundle = new Bundle();
		switch (id) {
		case DIALOG_ALERT:
			bundle.putString("message", mMessage);
			this.mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_ALERT);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}
	
	//添加图片的点击回调事件 
	private DialogInterface.OnClickListener	dialog_click_listener_pre_add	= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			switch (which) {
				case Dialog.BUTTON_POSITIVE:
					// Yes drops the current photo, restores the camera image and reopens the
					// picker menu. No only closes the prompt.
					mUploadPhotoFlag = false;
					mAddImage.setBackgroundResource(R.drawable.camera_picture2x);
					showDialog(DIALOG_IMAGE_ADD);
					break;
				case Dialog.BUTTON_NEGATIVE:
					break;
				default:
					break;
			}
		}
	};
	
	// 添加图片的点击回调事件
	private DialogInterface.OnClickListener	dialog_click_listener_add		= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// Items follow the photo_method array: 0 starts the camera with request code 1,
				// and 1 opens the gallery with code 0. These codes match the cases in
				// onActivityResult.
				case 0:
					// Camera
					ShareUtils.startCamera(Village_Check_Activity.this, 1);
					break;
				case 1:
					// Gallery
					ShareUtils.startMediaStore(Village_Check_Activity.this, 0);
					break;
				default:
					break;
			}
		}
	};
	
	// 修改图片的点击回调事件
	private DialogInterface.OnClickListener	dialog_click_listener_modify	= new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case 0:
					// 从相册挑选
					ShareUtils.startMediaStore(Village_Check_Activity.this, 0);
					break;
				case 1:
					// 不再上传当前照片
					mUploadPhotoFlag = false;
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled pick or edit leaves the previous photo state
		// as it was.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
				// 拍照
				case 1: {
					if (resultCode == RESULT_OK) {
						String path = app.getCachePath();
						// The camera flow expects the shot at the cache path plus "temp.jpg". It
						// hands that path to EditImage_Activity under request code 2.
						mAvatarPath = path + "temp.jpg";
						Intent intent = new Intent(Village_Check_Activity.this, EditImage_Activity.class);
						intent.putExtra("image_path", mAvatarPath);
						startActivityForResult(intent, 2);
					}
					break;
				}
				// 相册
				case 0: {
					if (resultCode == RESULT_OK && data != null) {
						Uri originUri = data.getData();
						// The gallery Uri is resolved to a file path before it goes to the editor.
						mAvatarPath = ShareUtils.getRealPathFromURI(Village_Check_Activity.this, originUri);
						Intent intent = new Intent(Village_Check_Activity.this, EditImage_Activity.class);
						intent.putExtra("image_path", mAvatarPath);
						startActivityForResult(intent, 2);
					}
					break;
				}
				// 编辑图片
				case 2: {
					if (resultCode == RESULT_OK) {
						// The edited path replaces mAvatarPath, the bitmap becomes the button's
						// preview, and the flag makes the next check-in upload it.
						mAvatarPath = data.getStringExtra("image_path");
						Bitmap bitmap = BitmapFactory.decodeFile(mAvatarPath);
						mAddImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
						mUploadPhotoFlag = true;
					} 
					else {
						// 恢复默认的相机背景图
						mAddImage.setBackgroundResource(R.drawable.camera_picture2x);
						mUploadPhotoFlag = false;
					}
					break;
				}
			}
		}
	}

}
