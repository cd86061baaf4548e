/*
 * A login form that checks the user name and password locally, then runs LoginTask with both. A
 * null result opens Index_Activity, sets RESULT_OK and finishes. Any other result is shown in the
 * DIALOG_ALERT dialog. The user name is filled in from the stored value when one exists, and a
 * link opens GetbackPwd_Activity. The lifecycle overrides only log and pass through to the
 * superclass. The back key on the progress dialog cancels a running login.
 */
package com.l99.wwere.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.trans.LoginTask;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.dlg.DialogFactory;

public class Login_Activity extends BaseActivity implements
		TextView.OnEditorActionListener, View.OnClickListener, DialogInterface.OnKeyListener {
	private EditText mUserNameText;
	private EditText mPassWordText;
	private LoginTask mLoginTask;
	private String mMessage;

	/**
	 * A single alert id is used for every validation and login error, and mMessage supplies the
	 * text each time.
	 */
	private final int DIALOG_ALERT = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.menu_login));
		mProgressDialog.setOnKeyListener(this);
		// The layout is inflated by hand so its views can be found and wired on the root before
		// setContentView.
		View root_login=LayoutInflater.from(this).inflate(R.layout.layout_login, null);
		mUserNameText = (EditText) root_login.findViewById(R.id.email_id);
		mPassWordText = (EditText) root_login.findViewById(R.id.password_id);
		mPassWordText.setOnEditorActionListener(this);
		String username = app.getUserName();
		if (username != null) {
			mUserNameText.setText(username);
		}
		root_login.findViewById(R.id.login_button_id).setOnClickListener(this);
		root_login.findViewById(R.id.getback_pwd).setOnClickListener(this);
		setContentView(root_login);
	}

	/*
	 * Implementing the callback method. The system calls this method when the
	 * user activates the search action. Your implementation should launch the
	 * search action..
	 * 
	 * return true if your implementation does handle the user's action, false
	 * otherwise.
	 */
	@Override
	public boolean onSearchRequested() {
		Log.d("Seker", "Login_Activity.onSearchRequested()");
		// Starts the default search UI with no initial query, no app data and no global search,
		// and reports the request as handled.
		startSearch(null, false, null, false);
		return true;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("Seker", String.format("Login_Activity.onNewIntent()"));
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Seker", "Login_Activity.onRestart()");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("Seker", "Login_Activity.onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Seker", "Login_Activity.onResume()");
	}

	@Override
	public void onPause() {
		Log.d("Seker", "Login_Activity.onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("Seker", "Login_Activity.onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Cancelling stops onPostExecute from running, so a late login result cannot start
		// Index_Activity from a destroyed screen.
		if (mLoginTask != null && AsyncTask.Status.RUNNING == mLoginTask.getStatus()) {
			mLoginTask.cancel(true);
		}
		Log.d("Seker", "Login_Activity.onDestroy()");
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.d("Seker", "Login_Activity.finish()");
		super.finish();
	}

	@Override
	public void onBackPressed() {
		Log.d("Seker", "Login_Activity.onBackPressed()");
		super.onBackPressed();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Bundle bundle = new Bundle();
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ALERT: {
			// The dialog's icon, title and button label are set once here. The message changes per
			// show, so it is set in onPrepareDialog.
			bundle.putInt("icon", android.R.drawable.ic_dialog_alert);
			bundle.putString("title", getString(R.string.operate_message));
			bundle.putString("position",
					getString(R.string.operate_confirm2));
			dialog = mDialogFactory
					.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE, mDialogFactory);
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
			// This runs on every showDialog, so the dialog always shows the most recent mMessage.
			mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_MESSAGE);
			break;
		}
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button_id:
			onLoginIn();
			break;
		case R.id.getback_pwd: {
			Intent intent = new Intent(Login_Activity.this,
					GetbackPwd_Activity.class);
			startActivity(intent);
			}
			break;
		}
	}

	private void onLoginIn() {
		// Both fields are trimmed before checking, so " ab " counts as 2 characters and fails the
		// length check.
		String username = mUserNameText.getText().toString().trim();
		if (username == null || username.equals("")) {
			mMessage = getString(R.string.exception_login_username);
			showDialog(DIALOG_ALERT);
			return;
		} else {
			// The user name must be at least 3 characters after trimming, so "ab" is rejected.
			if (username.length() < 3) {
				mMessage = getString(R.string.exception_login_username2);
				showDialog(DIALOG_ALERT);
				return;
			}
		}

		String password = mPassWordText.getText().toString().trim();
		if (password == null || password.equals("")) {
			mMessage = getString(R.string.exception_login_password);
			showDialog(DIALOG_ALERT);
			return;
		} else {
			// The password must be at least 6 characters after trimming, so " 12345 " becomes
			// "12345", 5 characters, and is rejected.
			if (password.length() < 6) {
				mMessage = getString(R.string.exception_login_password2);
				showDialog(DIALOG_ALERT);
				return;
			}
		}

		// Checks run in order and the first failure returns early, so only one alert shows and no
		// request is sent.
		mLoginTask = new LoginTask(this) {
			@Override
			protected void onPreExecute() {
				mProgressDialog.show();
			}

			@Override
			protected void onPostExecute(String result) {
				if (result == null) {
					Intent intent = new Intent();
					intent.setClass(Login_Activity.this, Index_Activity.class);
					startActivity(intent);
					// RESULT_OK tells a caller that started this screen for a result that login
					// succeeded. It is set before finish so the caller receives it.
					setResult(RESULT_OK, null);
					finish();
				} else {
					// On failure the progress dialog is hidden so the form can be edited and sent
					// again.
					mProgressDialog.hide();
					mMessage = result;
					showDialog(DIALOG_ALERT);
				}
			}
		};
		mLoginTask.execute(username, password);

	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean bRet = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed and the progress dialog hidden whether or not the login was
			// still running.
			if (AsyncTask.Status.RUNNING == mLoginTask.getStatus()) {
				mLoginTask.cancel(true);
			}
			mProgressDialog.hide();
		} else {
			bRet = false;
		}
		return bRet;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch (v.getId()) {
		case R.id.password_id:
			switch (actionId) {
			// Only Done on the password field submits. Other editor actions fall through to the
			// system.
			case EditorInfo.IME_ACTION_DONE: {
				ShareUtils.hideSoftKeyboard(Login_Activity.this);
				onLoginIn();
			}
				return true;
			default:
				return false;
			}
		}
		return false;
	}
}
