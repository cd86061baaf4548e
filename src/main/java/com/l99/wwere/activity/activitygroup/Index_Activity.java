/*
 * Main screen of the app: a five-tab bar whose third tab opens one of two zone activities,
 * depending on whether Google Maps is available. Leaving goes through the overridden finish, which
 * on its first call only opens a yes/no quit dialog. The dialog's yes button sets mExitFlag and
 * calls finish again, which then clears search history, stops location updates and acts on the
 * app's logout state (2 logs out and clears the stored login and cookies, 1 exits the app, 0 just
 * closes). App-wide login and location values are saved to and restored from the instance state
 * bundle.
 */
package com.l99.wwere.activity.activitygroup;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.l99.activitiy.R;
import com.l99.wwere.activity.Start_Activity;
import com.l99.wwere.activity.friend.Friend_Activity;
import com.l99.wwere.activity.me.Me_Activity;
import com.l99.wwere.activity.profile.Profile_Activity;
import com.l99.wwere.activity.wwere.Wwere_Activity;
import com.l99.wwere.activity.zone.WwereSearchSuggestionProvider;
import com.l99.wwere.activity.zone.Zone_Activity;
import com.l99.wwere.activity.zone.Zone_Activity2;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.dlg.DialogFactory;

public class Index_Activity extends BottomTabActivity {

	private final int DIALOG_QUIT = 0;

	/**
	 * Set only by the dialog's yes button; while it is false, finish shows the quit dialog instead
	 * of closing.
	 */
	private boolean mExitFlag = false;

	/**
	 * Title for the quit dialog, set by finish just before showDialog.
	 */
	private String mExitTitle;

	private WwereApp app;

	private DialogFactory mDialogFactory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Seker", "Index_Activity.onCreate()");

		app = (WwereApp)getApplication();
		mDialogFactory = new DialogFactory(this);

		Intent intent_1 = new Intent(this, Wwere_Activity.class);
		Intent intent_2 = new Intent(this, Friend_Activity.class);
		Intent intent_3 = new Intent();

		if (app.getHasGoogleMap())
			intent_3.setClass(this, Zone_Activity.class);
		else
			intent_3.setClass(this, Zone_Activity2.class);
		Intent intent_4 = new Intent(this, Me_Activity.class);
		Intent intent_5 = new Intent(this, Profile_Activity.class);

		addTab(getString(R.string.tab_wwere), R.drawable.new_menu_wwere, R.drawable.new_menu_wwere_select, intent_1);
		addTab(getString(R.string.tab_friend), R.drawable.new_menu_friend, R.drawable.new_menu_friend_select, intent_2);
		addTab(getString(R.string.tab_checkin), R.drawable.new_menu_checkin, R.drawable.new_menu_checkin_select,
				intent_3);
		addTab(getString(R.string.tab_me), R.drawable.new_menu_me, R.drawable.new_menu_me_select, intent_4);
		addTab(getString(R.string.tab_setting), R.drawable.new_menu_setting, R.drawable.new_menu_setting_select,
				intent_5);

		// Index 2 opens the third tab, the check-in tab, first.
		commit(2);

	}

	private DialogInterface.OnClickListener dialog_click_listener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE: /* exit */
				mExitFlag = true;
				finish();
				break;
			case DialogInterface.BUTTON_NEGATIVE: /* cancel */
				// Cancel resets the logout state to 0, which undoes the 1 that finish sets before
				// showing the dialog.
				mExitFlag = false;
				app.setIsLogout(0);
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
		case DIALOG_QUIT:
			// This title is used only when the dialog is created; onPrepareDialog replaces it with
			// mExitTitle on every showing.
			bundle.putString("title",
					String.format(getString(R.string.out_account), app.getLoginUser().getName()));
			bundle.putString("message", getString(R.string.exit_message));
			bundle.putInt("icon", android.R.drawable.ic_dialog_alert);
			alertDialog = mDialogFactory.onCreateDialog(id, bundle, DialogFactory.TYPE_YESNO, dialog_click_listener);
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
		case DIALOG_QUIT:
			bundle.putString("title", mExitTitle);
			mDialogFactory.onPrepareDialog(id, alertDialog, bundle, DialogFactory.TYPE_YESNO);
			break;

		default:
			break;
		}
		super.onPrepareDialog(id, alertDialog);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.d("Seker", String.format("Index_Activity.onNewIntent()"));

	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("Seker", "Index_Activity.onRestart()");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with the unregister call in the exit branch of finish.
		app.registerLocationChangedListener();
		Log.d("Seker", "Index_Activity.onStart()");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Seker", "Index_Activity.onResume()");
	}

	@Override
	public void onPause() {
		Log.d("Seker", "Index_Activity.onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d("Seker", "Index_Activity.onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d("Seker", "Index_Activity.onDestroy()");
		super.onDestroy();
	}

	@Override
	public void finish() {
		Log.d("Seker", "Index_Activity.finish()");
		int isLogout = app.getIsLogout();

		// Second pass, reached from the dialog's yes button.
		if (mExitFlag) {
			SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this,
					WwereSearchSuggestionProvider.AUTHORITY, WwereSearchSuggestionProvider.MODE);
			suggestions.clearHistory();

			app.unregisterLocationChangedListener();
			app.setIsLogout(0);
			// isLogout was read before the reset above, so this branch still sees the requested
			// action.
			if (2 == isLogout) {
				Log.d("Seker", "Index_Activity finish(2: User want to logout Account)");
				Log.d("Seker", "Index_Activity.startActivity(Start_Activity)");
				Intent intent = new Intent(this, Start_Activity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

				// The stored login number and password are cleared along with the account held by
				// the app.
				SharedPreferences pref = getSharedPreferences("townfile_pref", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("pref_longno", null);
				editor.putString("pref_password", null);
				editor.commit();
				app.clearAccount();
				// createInstance runs before CookieManager is used, so that sync can write out the
				// cookie removal.
				CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);

				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				cookieManager.removeAllCookie();

				cookieSyncMngr.sync();
			} else if (1 == isLogout) {
				Log.d("Seker", "Index_Activity finish(1: User want to exit app.)");
				app.exit();
			} else {
				Log.d("Seker", "Index_Activity finish(0: System want to force close Index_Activity.)");
			}
			super.finish();
		} else {
			// First pass: a logout request keeps state 2 and titles the dialog with the user's
			// name; anything else becomes an exit request (1).
			if (2 == isLogout) {
				mExitTitle = String.format(getString(R.string.out_account), app.getLoginUser().getName());
				showDialog(DIALOG_QUIT);
			} else {
				app.setIsLogout(1);
				mExitTitle = getString(R.string.exit_title_exit);
				showDialog(DIALOG_QUIT);
			}
		}
	}

	@Override
	public boolean onSearchRequested() {
		Log.d("Seker", "Index_Activity.onSearchRequested()");
		// Returning false suppresses the search UI on this screen.
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// App-wide values are copied into the bundle so they can be put back if the activity is
		// recreated.
		boolean googlemap = app.getHasGoogleMap();
		String lat = app.getLat();
		String lng = app.getLng();
		String language = app.getLanguage();
		String username = app.getUserName();
		String password = app.getPassWord();
		User user = app.getLoginUser();

		outState.putBoolean("googlemap", googlemap);
		outState.putString("lat", lat);
		outState.putString("lng", lng);
		outState.putString("language", language);
		outState.putString("username", username);
		outState.putString("password", password);
		outState.putSerializable("user", user);

		Log.d("Seker", "Index_Activity.onSaveInstanceState()");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		boolean googlemap = savedInstanceState.getBoolean("googlemap");
		String lat = savedInstanceState.getString("lat");
		String lng = savedInstanceState.getString("lng");
		String language = savedInstanceState.getString("language");
		String username = savedInstanceState.getString("username");
		String password = savedInstanceState.getString("password");
		User user = (User)savedInstanceState.getSerializable("user");

		// Writes the bundle's values back into the app object, mirroring onSaveInstanceState.
		app.setHasGoogleMap(googlemap);
		app.setLoginUser(username, password, user);
		app.setLanguage(language);
		app.setLatLng(lat, lng);

		Log.d("Seker", "Index_Activity.onRestoreInstanceState()");
	}

}
