/*
 * Collects a name, a gender and either an email plus password or an 11-digit phone number, checks
 * them locally, then posts them to the register API on a background task. The launch extra sets
 * mRegiterType once in onCreate. That value steers the form layout, the focus tips, the checks in
 * onRegister, the post field name and what happens after success. Every failure, local or from the
 * server, is put into mMessage and shown through the alert dialog, so mMessage must be set before
 * each showDialog call. Email success opens Index_Activity; phone success shows a message dialog
 * that leads to Login_Activity.
 */
package com.l99.wwere.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.dlg.DialogFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class Register_Activity extends BaseActivity implements
		TextView.OnEditorActionListener, View.OnFocusChangeListener,
		View.OnClickListener, DialogInterface.OnKeyListener,
		DialogInterface.OnClickListener {

	public final static String KEY_REGISTER_TYPE = "register_type";
	public final static int REGISTER_TYPE_EMAIL = 0;
	public final static int REGISTER_TYPE_PHONE = 1;
	/**
	 * Set in onCreate from the intent extra, defaulting to email when the extra is absent. The
	 * background task reads it again, so it must not change while a registration runs.
	 */
	private int mRegiterType;

	private final int DIALOG_ALERT = 0;
	private final int DIALOG_PHONE_REGISTER = 1;
	private TextView mTipFormat;
	private EditText mUserNameText;
	private EditText mEmailText;
	private EditText mPasswordText;
	private RegisterTask mRegisterTask;
	private String mMessage;
	private TextView mGenderText;
	/**
	 * Starts true and flips on each tap of the gender label. True is sent as gender "0" and false
	 * as "1".
	 */
	private boolean isFemail = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.menu_register));
		// Lets the back key cancel a running registration while the progress dialog is showing;
		// see onKey.
		mProgressDialog.setOnKeyListener(this);
		View root_register = getLayoutInflater().inflate(
				R.layout.layout_register, null);

		mUserNameText = (EditText) root_register
				.findViewById(R.id.register_name_id);

		mEmailText = (EditText) root_register
				.findViewById(R.id.register_mail_id);

		mPasswordText = (EditText) root_register
				.findViewById(R.id.register_password_id);

		mTipFormat = (TextView) root_register.findViewById(R.id.tip_format);

		mGenderText = (TextView) root_register.findViewById(R.id.register_sex_id);
		mGenderText.setOnClickListener(this);
		root_register.findViewById(R.id.register_button_id)
				.setOnClickListener(this);

		mUserNameText.setOnFocusChangeListener(this);

		mEmailText.setOnFocusChangeListener(this);

		mRegiterType = getIntent().getIntExtra(KEY_REGISTER_TYPE,
				REGISTER_TYPE_EMAIL);
		// Phone mode reuses the email field for the number and hides the password row, so the Done
		// key moves to that field. Email mode puts Done on the password field instead.
		switch (mRegiterType) {
		case REGISTER_TYPE_PHONE:
			mEmailText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			mEmailText.setInputType(InputType.TYPE_CLASS_PHONE);
			mEmailText.setOnEditorActionListener(this);
			root_register.findViewById(R.id.password_root).setVisibility(
					View.GONE);
			((TextView) root_register.findViewById(R.id.email_label))
					.setText(R.string.register_phone);
			break;
		case REGISTER_TYPE_EMAIL:
			mPasswordText.setOnFocusChangeListener(this);
			mPasswordText.setImeOptions(EditorInfo.IME_ACTION_DONE);
			mPasswordText.setOnEditorActionListener(this);
			break;
		}
		setContentView(root_register);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Shows the format tip for the field that gains focus and clears it when focus leaves. The
		// mail field's tip depends on the register type, because that field holds a phone number
		// in phone mode.
		switch (v.getId()) {
		case R.id.register_name_id:
			if (hasFocus) {
				mTipFormat.setText(R.string.tip_username_format);
			} else {
				mTipFormat.setText(null);
			}
			break;
		case R.id.register_password_id:
			if (hasFocus) {
				mTipFormat.setText(R.string.tip_password_format);
			} else {
				mTipFormat.setText(null);
			}
			break;
		case R.id.register_mail_id:
			switch (mRegiterType) {
			case REGISTER_TYPE_EMAIL:
				if (hasFocus) {
					mTipFormat.setText(R.string.tip_email_format);
				} else {
					mTipFormat.setText(null);
				}
				break;
			case REGISTER_TYPE_PHONE:
				if (hasFocus) {
					mTipFormat.setText(R.string.tip_phone_format);
				} else {
					mTipFormat.setText(null);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_button_id:
			onRegister();
			break;
		case R.id.register_sex_id:
			// The label is set to the value the flag is about to take, so text and flag stay in
			// step: tapping while true shows male and leaves the flag false.
			if (isFemail) {
				mGenderText.setText(R.string.gender_male);
			} else {
				mGenderText.setText(R.string.gender_female);
			}
			isFemail = !isFemail;
			break;
		}
	}

	/**
	 * Stops at the first failing check and shows that check's message, so the user sees one
	 * problem at a time. Only when every check passes is a new RegisterTask started, with name,
	 * password, email or phone, and gender in that order; doInBackground reads them by index.
	 */
	private void onRegister() {
		String username = mUserNameText.getText().toString();
		if (username == null || username.equals("")) {
			mMessage = getString(R.string.tip_register_name_message);
			showDialog(DIALOG_ALERT);
			return;
		}

		// The name is not trimmed, so any space, including a leading or trailing one, is rejected
		// here.
		if (-1 != username.indexOf(" ")) {
			mMessage = getString(R.string.tip_register_name_message2);
			showDialog(DIALOG_ALERT);
			return;
		}

		// Accepts 2 to 24 characters: "ab" passes, while "a" and a 25-character name fail.
		if (username.length() > 24 || username.length() < 2) {
			mMessage = getString(R.string.error_register_name_message);
			showDialog(DIALOG_ALERT);
			return;
		}

		String email = mEmailText.getText().toString().trim();
		String password;
		switch (mRegiterType) {
		case REGISTER_TYPE_EMAIL:
			if (email == null || email.equals("")) {
				mMessage = getString(R.string.tip_register_mail_message);
				showDialog(DIALOG_ALERT);
				return;
			}
			if (-1 == email.indexOf("@")) {
				mMessage = getString(R.string.error_register_mail_message);
				showDialog(DIALOG_ALERT);
				return;
			}
			break;
		default:
			if (email == null || email.equals("")) {
				mMessage = getString(R.string.tip_register_phone_message);
				showDialog(DIALOG_ALERT);
				return;
			}
			// Phone mode checks only the length: any 11 characters pass, while 10 or 12 fail.
			if (11 != email.length()) {
				mMessage = getString(R.string.tip_register_phone_message2);
				showDialog(DIALOG_ALERT);
				return;
			}
			break;
		}

		password = mPasswordText.getText().toString().trim();
		switch (mRegiterType) {
		case REGISTER_TYPE_EMAIL:
			if (password == null || password.equals("")) {
				mMessage = getString(R.string.tip_register_password_message);
				showDialog(DIALOG_ALERT);
				return;
			}
			break;
		default:
			// Phone registration sends no password. The field is hidden, so any text left in it is
			// ignored.
			password = null;
			break;
		}

		mRegisterTask = new RegisterTask();
		mRegisterTask.execute(new String[] { username, password, email,
				isFemail?"0":"1" });
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean result = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Cancels the task only while it is RUNNING. Returning true consumes the key, so
				// the progress dialog is hidden here rather than by its default back handling.
				if (AsyncTask.Status.RUNNING == mRegisterTask.getStatus()) {
					mRegisterTask.cancel(true);
				}
				mProgressDialog.hide();
				result = true;
				break;
			}

		}
		return result;
	}

	/**
	 * Runs the network call off the UI thread. It returns null on success or a user-facing error
	 * string otherwise, and onPostExecute turns that into navigation or an alert.
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				Bundle postArguments = new Bundle();
				postArguments.putString("name", params[0]);
				postArguments.putString("password", params[1]);
				// The same params[2] value is posted as "email" or as "phone_number", depending on
				// the register type.
				switch (mRegiterType) {
				case REGISTER_TYPE_EMAIL:
					postArguments.putString("email", params[2]);
					break;
				case REGISTER_TYPE_PHONE:
					postArguments.putString("phone_number", params[2]);
					break;
				}
				postArguments.putString("gender", params[3]);

				postArguments.putString("lat", app.getLat()); // 纬度
				postArguments.putString("lng", app.getLng()); // 经度
				postArguments.putString("language", app.getLanguage());

				// Besides the form, the email or phone and the password are passed to the HTTP
				// helper as separate arguments. In phone mode that password is null.
				HttpResponse response = HttpUtils
						.httpPostRequestGetResponse(
								HttpUtils.API_REGISTER_USER,
								postArguments, params[2], params[1]);
				if (HttpStatus.SC_OK != response.getStatusLine()
						.getStatusCode()) {
					com.l99.wwere.bussiness.bin.Error error = JsonUtils
							.createErrorByJsonData(response.getEntity()
									.getContent());
					String mess = error.getMessage();
					// Maps each known server error code to a local message. Any other code falls
					// back to the generic failure text.
					if (mess.equals("emailError")) {
						return getString(R.string.error_register_mail_message);
					} else if (mess.equals("emailExist")) {
						return getString(R.string.error_register_mailexit_message);
					} else if (mess.equals("dataError")) {
						return getString(R.string.error_register_data_message);
					} else if (mess.equals("nameError")) {
						return getString(R.string.error_register_name_message);
					} else if (mess.equals("passwordError")) {
						return getString(R.string.error_register_password_message);
					} else if (mess.equals("phoneError")) {
						return getString(R.string.error_register_phone_message);
					} else if (mess.equals("accountError")) {
						return getString(R.string.error_account);
					}else if (mess.equals("phoneExist")) {
						return getString(R.string.error_register_phone_message2);
					} else {
						// 其它错误
						return getString(R.string.error_register_fail);
					}
				}
				// 注册成功
				User user = JsonUtils.createUserByJsonData(response.getEntity()
						.getContent());
				// Stores the account and user as the logged-in user, then returns null as the
				// success signal. A null user, or any exception such as an unreadable response,
				// ends with the generic failure below.
				if (user != null) {
					app.setLoginUser(params[2], params[1], user);
					return null;
				}
			} catch (Exception e) {
			}
			return getString(R.string.error_register_fail);
		}

		@Override
		protected void onPostExecute(String message) {
			mProgressDialog.hide();
			if (message == null) {
				// Email sign-up goes straight into the app and reports RESULT_OK, which lets
				// Start_Activity close itself. Phone sign-up sets no result and instead shows a
				// success dialog, whose button is handled by onClick(DialogInterface, int).
				switch (mRegiterType) {
				case REGISTER_TYPE_EMAIL:
					Intent intent = new Intent();
					intent.setClass(Register_Activity.this, Index_Activity.class);
					startActivity(intent);
					setResult(RESULT_OK, null);
					finish();
					break;
				case REGISTER_TYPE_PHONE:
					mMessage = getString(R.string.sucess_register_phone);
					showDialog(DIALOG_PHONE_REGISTER);
					break;
				}
			} else {
				mMessage = message;
				showDialog(DIALOG_ALERT);
			}
		}

	}

	/**
	 * The Activity's managed-dialog mechanism builds each dialog once per id. Only title and icon
	 * are set here; the message is filled in by onPrepareDialog each time the dialog is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Bundle data = new Bundle();
		Dialog result = null;
		switch (id) {
		case DIALOG_ALERT:
			result = mDialogFactory.onCreateDialog(id, data, DialogFactory.TYPE_ALERT2, null);
			break;
		case DIALOG_PHONE_REGISTER:
			data.putString("title", getString(R.string.sucess_register));
			data.putInt("icon", android.R.drawable.ic_dialog_info);
			result = mDialogFactory.onCreateDialog(id, data, DialogFactory.TYPE_MESSAGE, this);
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		Bundle data = new Bundle();
		switch (id) {
		case DIALOG_ALERT:
			// Copies in the latest mMessage every time, because the same dialog instance is reused
			// for different errors.
			data.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, data, DialogFactory.TYPE_ALERT2);
			break;
		case DIALOG_PHONE_REGISTER:
			data.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, data, DialogFactory.TYPE_MESSAGE);
			break;
		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	/**
	 * Only the phone-success dialog has this activity as its click listener, so any of its buttons
	 * opens the login screen and closes this one.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Intent intent = new Intent();
		intent.setClass(this, Login_Activity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Pressing Done on the last visible field submits the form, just as the register button
		// does. Other actions return false, so the default editor handling runs.
		switch (v.getId()) {
		case R.id.register_password_id:
		case R.id.register_mail_id:
			switch (actionId) {
			case EditorInfo.IME_ACTION_DONE:
				onRegister();
				return true;
			default:
				return false;
			}
		default:
			return false;
		}
	}

}
