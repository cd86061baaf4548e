/*
 * Base for map screens, built on the Google Maps MapActivity with the same framed layout, title
 * handling and connectivity check as the plain base activity. It registers itself with the app as
 * a location listener at creation and unregisters in onDestroy, so subclasses receive
 * onLocationChanged between those two points. It also records the app's position at creation in
 * srcLat and srcLng. On each resume it looks for an enabled location provider and, if it finds
 * none, shows a dialog that offers the system's security settings.
 */
package com.l99.wwere.activity.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.dlg.DialogFactory;
import com.l99.wwere.interfaces.OnLocationChangedListener;

public abstract class BaseMapActivity extends MapActivity implements OnLocationChangedListener {

	protected WwereApp app;

	protected DialogFactory mDialogFactory;

	protected final int DIALOG_NETWORK = -1;

	/**
	 * Separate id from DIALOG_NETWORK because this dialog has two buttons and a different click
	 * handler.
	 */
	protected final int DIALOG_NO_GPS = -2;

	protected boolean mIsNetworkOK = true;

	protected String mMessage;

	/**
	 * Position known when the activity was created; later fixes arrive through onLocationChanged.
	 */
	protected String srcLat;

	protected String srcLng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.id.activity_title_root);

		app = (WwereApp) getApplication();
		srcLat = app.getLat();
		srcLng = app.getLng();
		// Must stay paired with unregisterLocationChangedListener in onDestroy.
		app.registerLocationChangedListener(this);

		mDialogFactory = new DialogFactory(this);
		// The direct super call installs the base layout; the overridden setContentView adds into
		// its frame.
		super.setContentView(R.layout.layout_base_activity);

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null || !networkInfo.isAvailable()) {
			mMessage = getString(R.string.no_network);
			showDialog(DIALOG_NETWORK);
			mIsNetworkOK = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the dialog reappears each time the user returns without a
		// provider.
		LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);
		// Passing true limits the search to enabled providers; a fine, low-power, no-cost provider
		// is tried first.
		String provider = manager.getBestProvider(criteria, true);

		if (provider == null) {
			// The second try relaxes only the accuracy and keeps the power and cost limits.
			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			provider = manager.getBestProvider(criteria, true);
		}
		if (provider == null) {
			mMessage = getString(R.string.no_gps);
			showDialog(DIALOG_NO_GPS);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (title == null) {
			findViewById(R.id.activity_title_root).setVisibility(View.GONE);
		} else {
			TextView titleview = (TextView) findViewById(R.id.activity_title_content);
			titleview.setText(title);
		}
	}

	@Override
	public void setTitle(int resid) {
		setTitle(getString(resid));
	}

	public void setTitleView(View titleview) {
		if (titleview != null) {
			LinearLayout title_root = (LinearLayout) findViewById(R.id.activity_title_root);
			title_root.removeAllViews();
			title_root.addView(titleview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	public void setTitleView(int resid) {
		View titleView = getLayoutInflater().inflate(resid, null);
		setTitleView(titleView);
	}

	@Override
	public void setContentView(View contentView) {
		FrameLayout root = (FrameLayout) findViewById(R.id.fragment_container);
		root.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(int resid) {
		View contentView = getLayoutInflater().inflate(resid, null);
		setContentView(contentView);
	}

	private DialogInterface.OnClickListener nonet_dialog_click = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();
			// The network dialog closes the activity whichever button is pressed.
			finish();
		}
	};

	private DialogInterface.OnClickListener nogps_dialog_click = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			// Only the positive button opens settings; either button dismisses the dialog.
			case DialogInterface.BUTTON_POSITIVE:
				ShareUtils.startSecuritySettings(BaseMapActivity.this);
				break;
			}
			dialog.dismiss();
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
			alertDialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE, nonet_dialog_click);
			break;
		case DIALOG_NO_GPS:
			bundle.putString("title", getString(R.string.operate_message));
			bundle.putInt("icon", android.R.drawable.ic_dialog_alert);
			// Two button labels, settings and done, are added along with the title and icon.
			bundle.putString("position", getString(R.string.operate_setting));
			bundle.putString("negative", getString(R.string.operate_done));
			alertDialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE, nogps_dialog_click);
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
			// Message text comes from mMessage on every showing, and mMessage is filled just
			// before showDialog.
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, alertDialog, bundle, DialogFactory.TYPE_MESSAGE);
			break;
		case DIALOG_NO_GPS:
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, alertDialog, bundle, DialogFactory.TYPE_MESSAGE);
			break;
		default:
			super.onPrepareDialog(id, alertDialog);
			break;
		}
	}

	/**
	 * Receives the app's position updates as strings while this activity is registered.
	 */
	public abstract void onLocationChanged(String strLat, String strLng);

	@Override
	public void onDestroy() {
		app.unregisterLocationChangedListener(this);
		super.onDestroy();
	}

	protected boolean isRouteDisplayed() {
		// MapActivity requires this; returning false reports that no route is shown.
		return false;
	}
}
