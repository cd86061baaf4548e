/*
 * Base map screen that wraps each subclass's content in a shared layout with a custom title bar,
 * follows the application-wide location and warns when there is no network or no location
 * provider. onCreate copies the current coordinates from the application object and registers this
 * activity as a location listener, and onDestroy removes that registration; subclasses get updates
 * through onLocationChanged. Content passed to setContentView is added inside the base layout's
 * fragment_container rather than replacing it, and the title methods work on views of that same
 * layout. Both warning dialogs are built by DialogFactory and read their text from mMessage, which
 * is set just before each showDialog call.
 */
package com.l99.wwere.activity.base;

import android.app.Dialog;
import android.content.Context;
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

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.common.ShareUtils;
import com.l99.wwere.dlg.DialogFactory;
import com.l99.wwere.interfaces.OnLocationChangedListener;
import com.mapabc.mapapi.MapActivity;

public abstract class BaseMapActivity2 extends MapActivity implements
		OnLocationChangedListener {

	/**
	 * Application object that holds the coordinates and the listener registry; it is assigned in
	 * onCreate and is null before that.
	 */
	protected WwereApp app;
	/**
	 * Coordinates as read from the application at creation; this class does not change them
	 * afterwards.
	 */
	protected String srcLat;
	protected String srcLng;

	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog; any other id goes to the framework
	 * default.
	 */
	protected final int DIALOG_NETWORK = -1;
	protected final int DIALOG_NO_GPS = -2;
	/**
	 * Cleared when onCreate finds no usable network; nothing in this class sets it back to true.
	 */
	protected boolean mIsNetworkOK = true;
	protected DialogFactory mDialogFactory;
	/**
	 * Text for the next warning dialog; it must be assigned before showDialog, because
	 * onPrepareDialog reads it.
	 */
	protected String mMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so this comes ahead of the
		// layout call below.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.id.activity_title_root);

		app = (WwereApp) getApplication();
		srcLat = app.getLat();
		srcLng = app.getLng();
		// Paired with the unregister call in onDestroy.
		app.registerLocationChangedListener(this);

		mDialogFactory = new DialogFactory(this);
		// super is called directly because this class's own setContentView adds views into
		// fragment_container, which exists only after this base layout is set.
		super.setContentView(R.layout.layout_base_activity);

		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// A null active network means there is no connection at all, and isAvailable covers a
		// network that exists but cannot be used. Any button on the dialog shown here finishes the
		// activity.
		if (networkInfo == null || !networkInfo.isAvailable()) {
			mMessage = getString(R.string.no_network);
			showDialog(DIALOG_NETWORK);
			mIsNetworkOK = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Runs on every resume, so the warning appears again if the user comes back from settings
		// and still has no provider.
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(false);

		// true limits the search to enabled providers, so a disabled GPS counts as missing. A
		// fine, low-power, no-cost provider is tried first, then coarse accuracy, and the dialog
		// is shown only when both searches return null.
		String provider = manager.getBestProvider(criteria, true);
		if (provider == null) {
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
		// A null title hides the whole title bar; a non-null title only sets the text and does not
		// make a hidden bar visible again.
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

	/**
	 * Replace previous Title View with the given view.
	 * 
	 * @param titleview
	 *            The new view to use as the Activity title view.
	 * 
	 * @see #setTitleView(int)
	 */
	public void setTitleView(View titleview) {
		// A null view is ignored and the current title stays. Otherwise every existing child of
		// title_root is removed, including the default title text view.
		if (titleview != null) {
			LinearLayout title_root = (LinearLayout) findViewById(R.id.activity_title_root);
			title_root.removeAllViews();
			title_root.addView(titleview, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * Set the Activity Title view from a layout resource. The resource will be
	 * inflated, adding all top-level views to the screen.
	 * 
	 * @param resid
	 *            Resource ID to be inflated.
	 * 
	 * @see #setTitleView(View)
	 */
	public void setTitleView(int resid) {
		// With a null parent, the root element's own layout attributes are not applied; the
		// fill-parent params from setTitleView(View) are used instead.
		View titleView = getLayoutInflater().inflate(resid, null);
		setTitleView(titleView);
	}

	@Override
	public void setContentView(View contentView) {
		// Views are appended, not swapped, so two calls leave both views stacked in the frame.
		FrameLayout root = (FrameLayout) findViewById(R.id.fragment_container);
		root.addView(contentView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
	}

	@Override
	public void setContentView(int resid) {
		View contentView = getLayoutInflater().inflate(resid, null);
		setContentView(contentView);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog calls this once per id; later showings reuse the same dialog and only go
		// through onPrepareDialog.
		Dialog dialog;
		Bundle bundle = null;

		switch (id) {
		case DIALOG_NETWORK:
			bundle = new Bundle();
			// The network dialog gets only a title and an icon, while the GPS dialog also gets
			// labels for two buttons; the message is added later in onPrepareDialog.
			bundle.putString("title", getString(R.string.operate_message));
			bundle.putInt("icon", android.R.drawable.ic_dialog_alert);
			dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE,
					nonet_dialog_click);
			break;

		case DIALOG_NO_GPS:
			bundle = new Bundle();
			bundle.putString("title", getString(R.string.operate_message));
			bundle.putInt("icon", android.R.drawable.ic_dialog_alert);
			bundle.putString("position", getString(R.string.operate_setting));
			bundle.putString("negative", getString(R.string.operate_done));
			dialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_MESSAGE,
					nogps_dialog_click);
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// A fresh bundle carries the current mMessage, so a cached dialog shows up-to-date text
		// each time it opens.
		Bundle bundle = new Bundle();

		switch (id) {
		case DIALOG_NETWORK:
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_MESSAGE);
			break;

		case DIALOG_NO_GPS:
			bundle.putString("message", mMessage);
			mDialogFactory.onPrepareDialog(id, dialog, bundle, DialogFactory.TYPE_MESSAGE);
			break;

		default:
			super.onPrepareDialog(id, dialog);
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Undoes the registration made in onCreate.
		app.unregisterLocationChangedListener(this);
		super.onDestroy();
	}

	@Override
	protected boolean isRouteDisplayed() {
		// Tells MapActivity that no route is shown on this map.
		return false;
	}

	/**
	 * Declared again as abstract so each map screen must handle coordinates sent by the
	 * application.
	 */
	@Override
	public abstract void onLocationChanged(String lat, String lng);

	/**
	 * Any button dismisses the dialog and finishes the activity.
	 */
	private DialogInterface.OnClickListener nonet_dialog_click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	/**
	 * The positive button opens system settings through ShareUtils; every button, that one
	 * included, then dismisses the dialog.
	 */
	private DialogInterface.OnClickListener nogps_dialog_click = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				ShareUtils.startSecuritySettings(BaseMapActivity2.this);
				break;

			default:
				break;
			}

			dialog.dismiss();
		}
	};
}
