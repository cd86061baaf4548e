/*
 * Lets the user post a text shout to a village, shown with its category icon, name and address.
 * The send or done key and the publish button both call onPublish, which starts a PublishTask. The
 * task shows the shared progress dialog and posts the form fields with the stored credentials. It
 * returns null on HTTP 200 and an error string otherwise. onPostExecute shows the outcome in the
 * dialog for PROGRESS_DIALOG_KEEP, then hides it, and after a success it also finishes the
 * activity. Pressing back on the dialog, or destroying the activity, cancels a task that is still
 * running.
 */
package com.l99.wwere.activity.village;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.SingleLineTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;
import com.l99.wwere.bussiness.TownFilePath;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.exception.TownfilePurviewException;
import com.l99.wwere.bussiness.exception.TownfileUnknownException;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.common.WwereConstants;
import com.l99.wwere.common.widget.RemoteVillageView;

import org.apache.http.HttpStatus;

public class Village_Publish_Activity extends BaseActivity implements
		TextView.OnEditorActionListener, View.OnClickListener,
		DialogInterface.OnKeyListener {
	private EditText mPublisContent;
	private Village mVillage;
	private PublishTask mPublishTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.village_publish);
		// Routes key presses on the progress dialog to onKey, so that back can cancel a running
		// publish.
		mProgressDialog.setOnKeyListener(this);
		setContentView(R.layout.layout_village_publish);

		// The intent extras must hold a serializable "village"; the icon, name and address below
		// all read from it.
		mVillage = (Village) getIntent().getExtras().getSerializable("village");

		findViewById(R.id.village_publish).setOnClickListener(this);

		mPublisContent = (EditText) findViewById(R.id.publish_content_id);
		mPublisContent.setOnEditorActionListener(this);

		RemoteVillageView icon = (RemoteVillageView) findViewById(R.id.village_cat_id);
		icon.setLocalURI(null);
		icon.setRemoteURI(String.format("%s%s",
				TownFilePath.VILLAGE_CATIMG_PATH,
				mVillage.getCatImage()));
		icon.loadImage();

		TextView name = (TextView) findViewById(R.id.village_name_id);
		name.setTransformationMethod(SingleLineTransformationMethod
				.getInstance());
		name.setText(mVillage.getName());

		TextView address = (TextView) findViewById(R.id.village_address_id);
		address.setText(mVillage.getFullAddress());
	}

	private void onPublish() {
		mPublishTask = new PublishTask();
		mPublishTask.execute();
	}

	@Override
	public void onDestroy() {
		// Only a task that is still RUNNING is cancelled. After cancel, AsyncTask calls
		// onCancelled instead of onPostExecute, so the delayed finish is never scheduled.
		if (mPublishTask != null
				&& AsyncTask.Status.RUNNING == mPublishTask.getStatus()) {
			mPublishTask.cancel(true);
		}

		super.onDestroy();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;

		switch (v.getId()) {
		case R.id.publish_content_id:
			// Only the send and done actions publish. Other actions leave handled false, so the
			// default editor handling still applies.
			switch (actionId) {
			case EditorInfo.IME_ACTION_SEND:
			case EditorInfo.IME_ACTION_DONE:
				handled = true;
				ShareUtils.hideSoftKeyboard(this);
				onPublish();
				break;
			}
			break;
		}

		return handled;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.village_publish:
			onPublish();
			break;
		}
	}

	private class PublishTask extends AsyncTask<Void, Void, String> {
		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The form holds the current location, the language, the village local id as target,
			// fixed target type and source values, and the text typed by the user.
			Bundle bundle = new Bundle();
			bundle.putString("lat", app.getLat());
			bundle.putString("lng", app.getLng());
			bundle.putString("language", app.getLanguage());
			bundle.putString("target_id", String.valueOf(mVillage.getLocalId()));
			bundle.putString("target_type", "140");
			bundle.putString("source", "key:YOUR_APP_KEY");
			bundle.putString("shout", mPublisContent.getText().toString());

			try {
				String username = app.getUserName();
				String password = app.getPassWord();
				// Any status other than 200, and any exception, falls through to the generic
				// request error message below.
				int code = HttpUtils.httpPostCode(
						HttpUtils.API_REBLOG_URL,
						bundle, username, password);
				if (HttpStatus.SC_OK == code) {
					return null;
				}
			} catch (TownfilePurviewException e) {
				e.printStackTrace();
			} catch (TownfileUnknownException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return getString(R.string.error_http_request);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result means the post returned 200.
			if (result == null) {
				mProgressDialog.setMessage(getString(R.string.success_village_publish));
				// Posting through the edit text runs the runnable on the UI thread after the keep
				// delay, so the user can read the message before the dialog hides.
				mPublisContent.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.hide();
						Village_Publish_Activity.this.finish();
					}
				}, WwereConstants.PROGRESS_DIALOG_KEEP);
			} else {
				mProgressDialog.setMessage(result);
				mPublisContent.postDelayed(new Runnable() {
					@Override
					public void run() {
						mProgressDialog.hide();
					}
				}, WwereConstants.PROGRESS_DIALOG_KEEP);
			}
		}
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Only the key-down of back is consumed; returning true keeps the dialog from its own back
		// handling, and the dialog is hidden here instead.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPublishTask != null
					&& AsyncTask.Status.RUNNING == mPublishTask.getStatus()) {
				mPublishTask.cancel(true);
			}
			mProgressDialog.hide();
			return true;
		}

		return false;
	}
}
