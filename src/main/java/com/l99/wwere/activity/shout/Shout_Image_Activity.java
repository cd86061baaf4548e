/*
 * Shows one remote image and lets the user save it or leave. The image URI is the dove-image path
 * prefix joined to the name in the "last_image" extra. Save runs a new SaveImageTask with the
 * progress dialog and the image view. Cancel just finishes. Back on the progress dialog cancels a
 * running task and hides the dialog.
 */
package com.l99.wwere.activity.shout;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.common.SaveImageTask;
import com.l99.wwere.common.widget.RemoteImageView;
import com.l99.wwere.dlg.DialogFactory;

/**
 * 保存图片视图活动类
 *
 */
public class Shout_Image_Activity extends BaseActivity implements View.OnClickListener, DialogInterface.OnKeyListener {

	public static final String KEY_IMAGE = "last_image";
	
	private final int DIALOG_ALERT = 0;

	private RemoteImageView mRemoteImageView;

	private SaveImageTask mSaveImageTask;

	private String mMessage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 进度对话框的取消事件监听
		mProgressDialog.setOnKeyListener(this);
		// The progress dialog's title and message are set up front because this dialog is handed
		// to every SaveImageTask.
		mProgressDialog.setTitle(R.string.operate_save_imgae);
		mProgressDialog.setMessage(getString(R.string.tip_save_image));
		
		setTitle(getString(R.string.title_view_image));
		
		setContentView(R.layout.layout_image_view);

		findViewById(R.id.button_save).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		// The intent must carry extras with the image name. Both are dereferenced with no check.
		String lastImage = bundle.getString(KEY_IMAGE);
		
		mRemoteImageView = (RemoteImageView) findViewById(R.id.imageview);
		mRemoteImageView.setLocalURI(null);
		mRemoteImageView.setRemoteURI(String.format("%s%s", TownFilePath.DOVE_IMAGE_PATH, lastImage));
		mRemoteImageView.loadImage();
		
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_save:
			// A new task is made on every click, since an AsyncTask runs only once; the field
			// always holds the latest task for the Back handler.
			mSaveImageTask = new SaveImageTask(Shout_Image_Activity.this, mProgressDialog, mRemoteImageView);
			mSaveImageTask.execute();
			
			break;
		case R.id.button_cancel:
			finish();
			break;
		}
	}

	/**
	 * Back consumes the key, cancels a running save and hides the dialog. Other keys, and key-up
	 * events, return false.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean processed = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				if (AsyncTask.Status.RUNNING == mSaveImageTask.getStatus()) {
					mSaveImageTask.cancel(true);
				}

				mProgressDialog.hide();

				processed = true;
				break;
			}
		}

		return processed;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Bundle bundle = new Bundle();

		switch (id) {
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

	/**
	 * The alert's text is copied from mMessage on every showing, so mMessage must be set before
	 * showDialog(DIALOG_ALERT).
	 */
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
}
