/*
 * Shared base for the app's FragmentActivity screens: it installs a frame layout with a custom
 * title area, routes every setContentView call into that frame, prepares a progress dialog, and
 * checks connectivity at creation. Network and GPS errors share one message dialog whose text
 * comes from mMessage at each showing, and pressing its button closes the activity. Subclasses
 * must call super.onCreate before any title or content call, since those look up views in the base
 * layout.
 */
package com.l99.wwere.activity.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.dlg.DialogFactory;

public abstract class BaseActivity extends FragmentActivity {

	protected WwereApp app;

	protected DialogFactory mDialogFactory;

	/**
	 * One id serves both the network and the GPS message.
	 */
	protected final int DIALOG_NETWORK = -1;

	/**
	 * False once onCreate found no usable network; subclasses can test it after super.onCreate.
	 */
	protected boolean mIsNetworkOK = true;

	/**
	 * Message for the next DIALOG_NETWORK showing, set by showNetWorkError or showGPSError.
	 */
	private String mMessage;

	protected ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.id.activity_title_root);

		app = (WwereApp)getApplication();
		mDialogFactory = new DialogFactory(this);
		// super is called directly because this class's own setContentView adds into a frame of
		// this layout, which does not exist yet.
		super.setContentView(R.layout.layout_base_activity);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle(R.string.wait_message);
		mProgressDialog.setMessage(getString(R.string.wait_plaese_message));
		mProgressDialog.setProgress(0);
		mProgressDialog.setProgressDrawable(getResources().getDrawable(R.drawable.new_searchable));

		ConnectivityManager connMgr = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// With no active network, or one that is not available, the error dialog is shown; its
		// button finishes the activity.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			showNetWorkError();
			mIsNetworkOK = false;
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		// Null hides the whole title bar rather than showing empty text.
		if (title == null) {
			findViewById(R.id.activity_title_root).setVisibility(View.GONE);
		} else {
			TextView titleview = (TextView)findViewById(R.id.activity_title_content);
			titleview.setText(title);
		}
	}

	@Override
	public void setTitle(int resid) {
		setTitle(getString(resid));
	}

	public void setTitleView(View titleview) {
		if (titleview != null) {
			LinearLayout title_root = (LinearLayout)findViewById(R.id.activity_title_root);
			// Replaces everything in the title area, including the default title text.
			title_root.removeAllViews();
			title_root.addView(titleview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	public void setTitleView(int resid) {
		View titleView = getLayoutInflater().inflate(resid, null);
		setTitleView(titleView);
	}

	@Override
	public void setContentView(View contentView) {
		// Content is appended to the frame, not swapped, so calling this twice stacks both views.
		FrameLayout root = (FrameLayout)findViewById(R.id.fragment_container);
		root.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(int resid) {
		View contentView = getLayoutInflater().inflate(resid, null);
		setContentView(contentView);
	}

	private DialogInterface.OnClickListener dialog_click_listener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();
			// Any button both dismisses the dialog and closes the activity.
			finish();
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog = null;
		Bundle bundle = new Bundle();

		switch (id) {
		case DIALOG_NETWORK:
			bundle.putString("title", getString(R.string.operate_message));
			bundle.putInt("icon", android.R.drawable.ic_dialog_alert);
			alertDialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE,
					dialog_click_listener);
			break;

		default:
			alertDialog = super.onCreateDialog(id);
			break;
		}
		return alertDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog alertDialog) {
		Bundle bundle = new Bundle();

		switch (id) {
		case DIALOG_NETWORK:
			// The message is applied on every showing, so the same dialog can carry either the
			// network text or the GPS text.
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, alertDialog, bundle, DialogFactory.TYPE_MESSAGE);
			break;

		default:
			super.onPrepareDialog(id, alertDialog);
			break;
		}
	}

	protected void showNetWorkError() {
		mMessage = getString(R.string.no_network);
		showDialog(DIALOG_NETWORK);
	}

	protected void showGPSError() {
		mMessage = getString(R.string.no_gps);
		showDialog(DIALOG_NETWORK);
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed so it is not left attached to a destroyed window.
		mProgressDialog.dismiss();
		super.onDestroy();
	}

}
