/*
 * Entry screen offering login or sign-up. Login opens Login_Activity directly; sign-up first shows
 * a menu dialog to choose phone or email, then opens Register_Activity with the matching type.
 * Both are started for a result, and RESULT_OK from either closes this screen.
 */
package com.l99.wwere.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.dlg.DialogFactory;

public class Start_Activity extends BaseActivity implements View.OnClickListener,
		DialogInterface.OnClickListener {

	private final int DIALOG_REGITER = 0;
	private final int REQUEST_CODE_LOGIN = 0;
	private final int REQUEST_CODE_REGISTER = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Seker", "Start_Activity.onCreate()");
		setTitle(null);
		setContentView(R.layout.layout_start);

		findViewById(R.id.login_button_id).setOnClickListener(this);
		findViewById(R.id.signup_button_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_button_id:
			Intent intent = new Intent(Start_Activity.this, Login_Activity.class);
			startActivityForResult(intent, REQUEST_CODE_LOGIN);
			break;
		case R.id.signup_button_id:
			showDialog(DIALOG_REGITER);
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Bundle data = new Bundle();
		Dialog result = null;
		switch (id) {
		case DIALOG_REGITER:
			// The menu entries come from R.array.register_method. Their order must match the
			// indexes handled in onClick(DialogInterface, int).
			data.putString("title", getString(R.string.regiter_method));
			data.putInt("icon", android.R.drawable.ic_menu_preferences);
			data.putInt("items", R.array.register_method);
			result = mDialogFactory.onCreateDialog(id, data, DialogFactory.TYPE_MENU, this);
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_LOGIN:
		case REQUEST_CODE_REGISTER:
			// Any other result, such as the user backing out, leaves this screen open so another
			// choice can be made.
			if (RESULT_OK == resultCode) {
				finish();
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back from this screen calls app.exit() before the default handling finishes the
		// activity.
		app.exit();
		super.onBackPressed();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(this, Register_Activity.class);
		// Item 0 chooses phone and item 1 email. Any other index leaves the extra unset, and
		// Register_Activity then defaults to email.
		switch (which) {
		case 0:
			intent.putExtra(Register_Activity.KEY_REGISTER_TYPE, Register_Activity.REGISTER_TYPE_PHONE);
			break;
		case 1:
			intent.putExtra(Register_Activity.KEY_REGISTER_TYPE, Register_Activity.REGISTER_TYPE_EMAIL);
			break;
		}
		startActivityForResult(intent, REQUEST_CODE_REGISTER);
	}
}
