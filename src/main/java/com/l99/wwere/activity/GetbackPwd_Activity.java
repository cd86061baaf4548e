/*
 * Recovers a password in two steps that share one text field and one button. In the first step the
 * user name is posted to the reset-password API. On success the field is cleared, relabelled for a
 * password, and mGetPassLevel becomes 1. The button then logs in through LoginTask, using the user
 * name remembered from step one and the newly typed password. Failures from either step are stored
 * in mMessage and shown through the single DIALOG_ALERT dialog, whose text is filled in each time
 * in onPrepareDialog. A successful login opens Index_Activity and closes this screen.
 */
package com.l99.wwere.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.bussiness.trans.LoginTask;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.dlg.DialogFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class GetbackPwd_Activity extends BaseActivity implements
		TextView.OnEditorActionListener, View.OnClickListener, DialogInterface.OnKeyListener {
	private EditText mEditText;
	private String mUserName;
	private String mPassWord;
	private GetbackPwdTask mGetbackPwdTask;
	private LoginTask mLoginTask;
	private String mMessage;
	/**
	 * One dialog id serves every alert here, and only its message changes between shows.
	 */
	private final int DIALOG_ALERT = 0;
	/**
	 * A value of 0 means the screen is asking for the user name. It becomes 1 after the reset
	 * request succeeds, and from then on the button logs in instead.
	 */
	private int mGetPassLevel = 0;  
	private TextView mTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the back key, pressed while the progress dialog is showing, reach onKey and cancel
		// the running request.
		mProgressDialog.setOnKeyListener(this);
		setTitle(R.string.title_getback_pwd);
		setContentView(R.layout.layout_getbackpwd);
		mTextView = (TextView) findViewById(R.id.text_getbackpass);
		mEditText = (EditText) findViewById(R.id.username);
		mEditText.setOnEditorActionListener(this);
		findViewById(R.id.getback_button_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getback_button_id:
			if(mGetPassLevel==0){
				onGetbackPass();
			}else{
				onLogin();
			}
			break;
		}
	}

	private void onGetbackPass() {
		mUserName = mEditText.getText().toString(); 
		// An empty field shows a prompt and makes no network call.
		if (mUserName != null && mUserName.length() > 0) {
			mGetbackPwdTask = new GetbackPwdTask();
			mGetbackPwdTask.execute(mUserName);
		} else {
			mMessage = getString(R.string.option_getback_pwd);
			showDialog(DIALOG_ALERT);
		}
	}

	private void onLogin() {
		// mUserName still holds the name typed in step one, because the field now holds the
		// password.
		mPassWord = mEditText.getText().toString();
		mLoginTask = new LoginTask(this) {
			@Override
			protected void onPreExecute() {
				mProgressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				// LoginTask reports success as a null result. Any other string is an error message
				// to display.
				if (result == null) {
					Intent intent = new Intent();
					intent.setClass(GetbackPwd_Activity.this, Index_Activity.class);
					startActivity(intent);
					finish();
				} else {
					// The progress dialog is hidden only on failure, since on success the activity
					// finishes anyway.
					mProgressDialog.hide();
					mMessage = result;
					showDialog(DIALOG_ALERT);
				}
			}
		};
		mLoginTask.execute(mUserName, mPassWord);
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean bRet = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// The back press is consumed (true is returned) whether or not a task was running.
			if (AsyncTask.Status.RUNNING == mGetbackPwdTask.getStatus()) {
				mGetbackPwdTask.cancel(true);
			}
			if (mLoginTask != null && AsyncTask.Status.RUNNING == mLoginTask.getStatus()) {
				mLoginTask.cancel(true);
			}
			mProgressDialog.hide();
		} else {
			bRet = false;
		}
		return bRet;
	}

	private class GetbackPwdTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String message = null;
			int code = -1;
			// This default error is returned on any exception and on any status other than 200 or
			// 400.
			String result = getString(R.string.error_http_request);

			try {
				Bundle values = new Bundle();
				values.putString("user_name", params[0]);
				values.putString("lat", app.getLat());
				values.putString("lng", app.getLng());
				values.putString("language", app.getLanguage());

				HttpResponse httpResponse = HttpUtils
						.httpPostRequestGetResponse(HttpUtils.API_RESETPASSWORD_URL, values, false, null,
								null);
				code = httpResponse.getStatusLine().getStatusCode();
				Log.d("Seker",
						String.format("GetbackPwdActivity(code=%d)", code));

				// A 200 status returns null, which onPostExecute treats as success.
				if (HttpStatus.SC_OK == code)
					return message;
				if (HttpStatus.SC_BAD_REQUEST == code) {
					result = getString(R.string.no_user);
				}
			} catch (TownfilePurviewException e) {
				e.printStackTrace();
			} catch (TownfileUnknownException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			message = result;
			return message;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.hide();
			if (result == null) {
				// For a name containing "@" the generic success text is shown. Otherwise the login
				// prompt is formatted with the user name.
				if(-1!=mUserName.indexOf("@")){
					mMessage = getString(R.string.success_getback_password);
				}else{
					mMessage = String.format(getString(R.string.getpass_login), mUserName);
				}
				// Clearing the field and changing its hint turns the same field into the
				// new-password input for step two.
				mEditText.setText("");
				mEditText.setHint(R.string.getback_pwd_new);
				mTextView.setText(mMessage);
				mGetPassLevel=1;
			}else{
				mMessage = result;
				showDialog(DIALOG_ALERT);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Bundle bundle = new Bundle();
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ALERT: {
			// The bundle is empty because onCreateDialog runs once per id. The message is supplied
			// on every show in onPrepareDialog.
			dialog = mDialogFactory.onCreateDialog(id, bundle,
					DialogFactory.TYPE_ALERT, null);
			break;
		}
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
		case DIALOG_ALERT: {
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, bundle,
					DialogFactory.TYPE_ALERT);
			break;
		}
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.username:
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
			// Both Send and Done act like tapping the button, so the keyboard can submit in either
			// step.
			case EditorInfo.IME_ACTION_DONE: {
				ShareUtils.hideSoftKeyboard(GetbackPwd_Activity.this);
				onClick(findViewById(R.id.getback_button_id));
			}
				return true;
			default:
				return false;
			}
		}
		return false;
	}

	@Override
	public void onDestroy() {
		// Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so the login
		// result never starts activities from a destroyed screen.
		if (mLoginTask != null && AsyncTask.Status.RUNNING == mLoginTask.getStatus()) {
			mLoginTask.cancel(true);
		}
		super.onDestroy();
	}

}
