/*
 * Lets the user change their password: it checks the three fields locally, then sends the change
 * on a background RepasswordTask while the progress dialog is showing. When the server replies
 * 200, the task saves the new password as the stored login credential and the activity finishes
 * with RESULT_OK. Every failure, local or remote, is shown through the one alert dialog. The
 * alert's text is written to mMessage first, because onPrepareDialog copies it into the dialog
 * when it is shown. Pressing Back on the progress dialog cancels a running task.
 */
package com.l99.wwere.activity.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.dlg.DialogFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

/**
 * 修改密码视图活动类
 */
public class Profile_Repass_Activity extends BaseActivity implements TextView.OnEditorActionListener, View.OnClickListener, DialogInterface.OnKeyListener {

	/**
	 * The only dialog id this activity builds itself. showDialog, onCreateDialog and
	 * onPrepareDialog all route on it.
	 */
	private final int DIALOG_ALERT = 0;

	/**
	 * Text for the next alert. It must be set before showDialog(DIALOG_ALERT), because
	 * onPrepareDialog reads it on every showing, so a reused dialog still gets the new text.
	 */
	private String mMessage;

	private EditText mOldPwd;

	private EditText mNewPwdfir;

	private EditText mNewPwdsec;

	/**
	 * Assigned only once validation passes. The Back-key handler reads its status.
	 */
	private RepasswordTask mRepasswordTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_profile_repass);

		setTitle(R.string.title_reset_password);

		// 进度对话框的取消事件监听
		mProgressDialog.setOnKeyListener(this);
		
		mOldPwd = (EditText) findViewById(R.id.old_id);
		mNewPwdfir = (EditText) findViewById(R.id.new_id);
		mNewPwdsec = (EditText) findViewById(R.id.confirm_id);

		// 绑定软键盘的动作事件监听
		mNewPwdsec.setOnEditorActionListener(this);

		// 设置旧密码文本框为焦点，开始编辑
		mOldPwd.requestFocus();
		
		findViewById(R.id.submit_id).setOnClickListener(this);
	}

	/**
	 * Back on the progress dialog cancels the task if it is running and hides the dialog.
	 * Returning true consumes the key, so the dialog's own Back handling is skipped. Other keys,
	 * and key-up events, return false.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean processed = false;

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:

				if (AsyncTask.Status.RUNNING == mRepasswordTask.getStatus()) {
					mRepasswordTask.cancel(true);
				}

				mProgressDialog.hide();

				processed = true;
				break;
			}
		}

		return processed;
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.submit_id:
			onRepass();
			break;
		}
	}

	/**
	 * Checks run in a fixed order: first the two new entries must match, then the old password
	 * must be 6 to 15 characters inclusive, then the new one. The first check that fails picks the
	 * message. For example, "abc" as old password with matching new entries of "abcdefg" fails the
	 * second check and shows the old-length error. A mismatch is reported before any length
	 * problem.
	 */
	private void onRepass() {
		String strOldPwd = mOldPwd.getText().toString();
		String strNewPwd1 = mNewPwdfir.getText().toString();
		String strNewPwd2 = mNewPwdsec.getText().toString();
		
		if(strNewPwd1.equals(strNewPwd2)){

			if(strOldPwd.length()<=15 && strOldPwd.length()>=6){
				
				if(strNewPwd1.length()<=15 && strNewPwd1.length()>=6){
			
					// The keyboard is hidden before the task shows its progress dialog.
					ShareUtils.hideSoftKeyboard(Profile_Repass_Activity.this);

					mRepasswordTask = new RepasswordTask();
					// The order is old password, then new; doInBackground reads them as params[0]
					// and params[1].
					mRepasswordTask.execute(new String[] { strOldPwd, strNewPwd1 });
				}else{
					mMessage = getString(R.string.upload_newpwdlengtherror);
					showDialog(DIALOG_ALERT);
				}
				
			}else{
				mMessage = getString(R.string.upload_oldpwdlengtherror);
				showDialog(DIALOG_ALERT);
			}
			
		}else{
			mMessage = getString(R.string.upload_newpwddiff);
			showDialog(DIALOG_ALERT);
		}
		
	}

	/**
	 * The alert is built with an empty bundle. Its message is supplied later, in onPrepareDialog.
	 */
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

	/**
	 * Only the confirm field has this listener. A Send or Done action submits just like the button
	 * and returns true to consume the action.
	 */
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		boolean processed = false;

		switch (view.getId()) {
		case R.id.confirm_id:
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
				onRepass();
				processed = true;
				break;
			}
			break;
		}
		return processed;
	}

	/**
	 * 修改密码异步任务线程类
	 * 
	 */
	private class RepasswordTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// 提交时显示进度对话框
			mProgressDialog.show();
		}

		/**
		 * Returns null on success, or the localized error text. A non-200 status and
		 * TownfilePurviewException are both reported as a wrong old password, and any other
		 * exception gives the generic error. The request is authenticated with the stored user
		 * name and the current stored password, so the new password can only be saved after the
		 * 200 arrives.
		 */
		@Override
		protected String doInBackground(String... params) {
			String message = null;

			try {
				Bundle data = new Bundle();
				
				data.putString("old_pwd", params[0]);
				data.putString("new_pwd", params[1]);
				data.putString("lat", app.getLat());
				data.putString("lng", app.getLng());

				HttpResponse response = HttpUtils.httpPostRequestGetResponse(HttpUtils.API_CHANGEPASSWORD_URL, data, app.getUserName(), app.getPassWord());

				int statusCode = response.getStatusLine().getStatusCode();

				if (HttpStatus.SC_OK == statusCode) {
					// Stores the new password from params[1], passing null for the other two
					// arguments.
					app.setLoginUser(null, params[1], null);

				} else {
					message = getString(R.string.upload_oldpwderror);
				}

			} catch (TownfilePurviewException exception) {
				exception.printStackTrace();
				message = getString(R.string.upload_oldpwderror);
			} catch (Exception exception) {
				exception.printStackTrace();
				message = getString(R.string.repasswderror);
			}

			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			// 隐藏进度对话框
			mProgressDialog.hide();

			// A null result means the change succeeded.
			if (null == result) {
				result = getString(R.string.upload_success);

				// Tells the calling activity the change went through before closing.
				setResult(RESULT_OK);
				finish();
			} else {
				mMessage = result;
				showDialog(DIALOG_ALERT);
			}
		}
	}
}
