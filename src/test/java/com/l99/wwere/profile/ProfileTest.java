/*
 * Robolectric tests that drive the signed-in app's tab host and its profile screens. They cover
 * switching the five bottom tabs, the exit and log-out dialogs, replacing the avatar through
 * camera and gallery results and the image editor, changing and checking the password, linking a
 * mobile number with a verification code, and the about, feedback and weibo entries. Each test
 * signs up a fresh user first, then builds the activities itself and answers their outgoing
 * requests by hand with shadowOf().receiveResult. Dialogs, stored preferences and loaded images
 * are awaited with waitFor instead of being checked at once, because they can appear after the
 * click that causes them has returned.
 */
package com.l99.wwere.profile;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.EditImage_Activity;
import com.l99.wwere.activity.Start_Activity;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.friend.Friend_Activity;
import com.l99.wwere.activity.me.Me_Activity;
import com.l99.wwere.activity.profile.Profile_Activity;
import com.l99.wwere.activity.profile.Profile_BindMobile_Activity;
import com.l99.wwere.activity.profile.Profile_BindWeibo_Activity;
import com.l99.wwere.activity.profile.Profile_Repass_Activity;
import com.l99.wwere.activity.WwereMain;
import com.l99.wwere.activity.wwere.Wwere_Activity;
import com.l99.wwere.activity.zone.Zone_Activity;
import com.l99.wwere.activity.zone.Zone_Activity2;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.common.widget.RemoteImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs A5–A9: the main tabs, exit and log-out, and the profile tab's screens. */
public class ProfileTest extends WwereTestBase {

	/**
	 * Matches only when a dialog is showing and its message equals the text exactly, so a dialog
	 * with another message that is still open does not end the wait.
	 */
	private static void waitForAlert(final String message) throws Exception {
		waitFor(() -> alert() != null && message.equals(alertMessage()));
	}

	/**
	 * Waits until no dialog is left, so a following waitForAlert cannot match the dialog that was
	 * just closed.
	 */
	private static void dismiss() throws Exception {
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> alert() == null);
	}

	/**
	 * Builds Profile_Activity on its own, outside the tab host, and runs it through setup before
	 * handing it back.
	 */
	private static Activity profile() {
		return Robolectric.buildActivity(Profile_Activity.class).setup().get();
	}

	/** The intent the activity started for a result, answered later with shadowOf().receiveResult. */
	private static Intent startedForResult(Activity from) throws Exception {
		// The wait only peeks, so it does not use up the request; the get that follows removes it,
		// so each call returns the next new request in the order they were made.
		waitFor(() -> shadowOf(from).peekNextStartedActivityForResult() != null);
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/**
	 * The cursor is closed in the finally block even if getCount throws; the query has to return a
	 * cursor, or getCount fails with a NullPointerException.
	 */
	private static int savedQueries(Activity activity) {
		android.database.Cursor c = activity.getContentResolver().query(android.net.Uri.parse(
				"content://com.l99.wwere.activity.zone.WwereSearchSuggestionProvider/suggestions"), null, null, null, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * Clicks every bottom tab in order, then refuses the exit offered by Back, then logs out and
	 * checks that the stored login, the saved searches and the location listeners are all gone.
	 */
	@Test
	public void tabsExitAndLogOut() throws Exception {
		User user = signUp("Tabber");
		Index_Activity index = Robolectric.buildActivity(Index_Activity.class).setup().get();
		RadioGroup bar = (RadioGroup) index.findViewById(R.id.bottomMenu);
		assertEquals(5, bar.getChildCount());
		// The first tab shown depends on whether the app reports map support: Zone_Activity when
		// it does, Zone_Activity2 when it does not; the same class is expected again at position 2
		// of the tab list.
		Class<?> zone = app().getHasGoogleMap() ? Zone_Activity.class : Zone_Activity2.class;
		assertEquals(zone, index.getLocalActivityManager().getCurrentActivity().getClass());
		// Entry i is the activity expected after clicking child i of the bottom bar, so this order
		// has to follow the bar's order.
		Class<?>[] tabs = { Wwere_Activity.class, Friend_Activity.class, zone, Me_Activity.class, Profile_Activity.class };
		for (int i = 0; i < tabs.length; i++) {
			bar.getChildAt(i).performClick();
			assertEquals(tabs[i], index.getLocalActivityManager().getCurrentActivity().getClass());
		}

		// The loop ended on index 4, so the current activity here is Profile_Activity.
		Activity profile = index.getLocalActivityManager().getCurrentActivity();
		// On the profile tab, Back asks before exiting; the negative button must leave the host
		// running.
		profile.onBackPressed();
		assertEquals(index.getString(R.string.exit_title_exit), shadowOf(alert()).getTitle().toString());
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> alert() == null);
		assertFalse(index.isFinishing());

		// A recent query is saved and confirmed before logging out, so the later count of 0 shows
		// that logging out removed it.
		new android.provider.SearchRecentSuggestions(index, "com.l99.wwere.activity.zone.WwereSearchSuggestionProvider", 1)
				.saveRecentQuery("bakery", null);
		waitFor(() -> savedQueries(index) == 1);
		click(profile, R.id.exit_button);
		// The title is the out_account format filled in with the signed-up user's name.
		String logOut = String.format(index.getString(R.string.out_account), user.getName());
		assertEquals(logOut, shadowOf(alert()).getTitle().toString());
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming finishes the host and starts Start_Activity, with the stored number, the
		// password and the app's user name cleared.
		waitFor(index::isFinishing);
		assertEquals(Start_Activity.class.getName(), shadowOf((Activity) index).getNextStartedActivity().getComponent().getClassName());
		SharedPreferences pref = index.getSharedPreferences("townfile_pref", 0);
		assertNull(pref.getString("pref_longno", null));
		assertNull(pref.getString("pref_password", null));
		assertNull(app().getUserName());
		waitFor(() -> savedQueries(index) == 0);
		// no location listener is left, though no fix came
		assertTrue(shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	/**
	 * Opens the profile tab (index 4) inside the host and cancels the log-out; the stored password
	 * must still be the one used at sign-up.
	 */
	@Test
	public void cancelledLogOutKeepsTheLogin() throws Exception {
		signUp("Stayer");
		Index_Activity index = Robolectric.buildActivity(Index_Activity.class).setup().get();
		((RadioGroup) index.findViewById(R.id.bottomMenu)).getChildAt(4).performClick();
		click(index.getLocalActivityManager().getCurrentActivity(), R.id.exit_button);
		alert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> alert() == null);
		assertFalse(index.isFinishing());
		assertEquals(PASSWORD, index.getSharedPreferences("townfile_pref", 0).getString("pref_password", null));
	}

	/** Profile → change avatar → camera (answered by the host with a 80x40 picture) → the editor's intent. */
	private static Intent takePhoto(Activity profile) throws Exception {
		// The camera is answered RESULT_OK with no data intent, so the 80x40 JPEG has to be in the
		// cache as temp.jpg before the answer is given; the profile then asks the editor for a
		// result, and that request is returned.
		click(profile, R.id.change_avatar_button);
		// Item 0 of the avatar chooser is the camera; the gallery is item 1, as the next test uses
		// it.
		shadowOf(alert()).clickOnItem(0);
		Intent camera = startedForResult(profile);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		FileOutputStream out = new FileOutputStream(app().getCachePath() + "temp.jpg");
		Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(profile).receiveResult(camera, Activity.RESULT_OK, null);
		return startedForResult(profile);
	}

	/**
	 * Takes a photo, passes it through the editor, and checks that the new avatar is uploaded and
	 * shown; then checks that a gallery pick reaches the editor as a file path.
	 */
	@Test
	public void changeAvatarWithTheCamera() throws Exception {
		signUp("Portrait");
		Activity profile = profile();
		Intent editIntent = takePhoto(profile);
		Activity edit = Robolectric.buildActivity(EditImage_Activity.class, editIntent).setup().get();
		ImageView image = (ImageView) edit.findViewById(R.id.imageview);
		// Each editor button is followed by a wait on the displayed bitmap's size, because the
		// redrawn image can appear after the click.
		click(edit, R.id.button_left);
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight() == 40);
		click(edit, R.id.button_right);
		waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 40);
		// Confirming finishes the editor; its result code and intent are then handed to the
		// profile by hand, since nothing delivers them otherwise.
		click(edit, R.id.button_confirm);
		assertTrue(edit.isFinishing());
		RemoteImageView avatar = (RemoteImageView) profile.findViewById(R.id.avatar_id);
		// The drawable from before the result is kept so the wait below can tell that the avatar
		// was replaced, and not just that one is present.
		Drawable before = avatar.getDrawable();
		shadowOf(profile).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		// The upload counts as done once the login user's avatar path ends in .jpg, and the view
		// must also hold a local file.
		waitFor(() -> app().getLoginUser().getAvatarPath().endsWith(".jpg"));
		waitFor(() -> avatar.getDrawable() != before && new File(avatar.getLocalUrl()).isFile());

		// the gallery answers with the media store's row of a picture; its file goes to the editor
		click(profile, R.id.change_avatar_button);
		// The gallery's request URI serves as the table for a new media row whose DATA column
		// points at temp.jpg; answering with that row must lead the profile to send that file path
		// to the editor as image_path.
		shadowOf(alert()).clickOnItem(1);
		Intent gallery = startedForResult(profile);
		ContentValues picture = new ContentValues();
		picture.put(MediaStore.Images.Media.DATA, app().getCachePath() + "temp.jpg");
		Uri row = profile.getContentResolver().insert(gallery.getData(), picture);
		shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(row));
		assertEquals(app().getCachePath() + "temp.jpg", startedForResult(profile).getStringExtra("image_path"));
	}

	/**
	 * Changing the stored password after the photo was taken makes the upload's login fail, so the
	 * profile shows the upload error instead of a new avatar.
	 */
	@Test
	public void refusedAvatarUploadShowsItsMessage() throws Exception {
		signUp("Faceless");
		Activity profile = profile();
		Intent editIntent = takePhoto(profile);
		app().setLoginUser(null, "changed-elsewhere", null);
		// The editor is skipped; a result carrying KEY_IMAGE with the cached photo goes straight
		// to the profile.
		Intent result = new Intent().putExtra(EditImage_Activity.KEY_IMAGE, app().getCachePath() + "temp.jpg");
		shadowOf(profile).receiveResult(editIntent, Activity.RESULT_OK, result);
		waitForAlert(profile.getString(R.string.error_upload_avatars));
	}

	/**
	 * After the password change screen finishes, the stored password is the new one, and a fresh
	 * WwereMain goes on to Index_Activity, so the stored login still works.
	 */
	@Test
	public void changePasswordThenLogInWithIt() throws Exception {
		signUp("Rekey");
		Activity profile = profile();
		click(profile, R.id.password_button);
		Activity repass = follow(profile);
		type(repass, R.id.old_id, PASSWORD);
		type(repass, R.id.new_id, "fresh12");
		type(repass, R.id.confirm_id, "fresh12");
		click(repass, R.id.submit_id);
		waitFor(repass::isFinishing);
		assertEquals("fresh12", repass.getSharedPreferences("townfile_pref", 0).getString("pref_password", null));

		Activity main = Robolectric.buildActivity(WwereMain.class).setup().get();
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(Index_Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordChecks() throws Exception {
		signUp("Checker");
		Activity repass = Robolectric.buildActivity(Profile_Repass_Activity.class).setup().get();
		// Each row holds the old password, the new one, its confirmation and the expected dialog:
		// a mismatched confirmation, an old password that is too short, a new one that is too
		// long, and a wrong old one.
		String[][] cases = {
				{ PASSWORD, "fresh12", "fresh13", repass.getString(R.string.upload_newpwddiff) },
				{ "short", "fresh12", "fresh12", repass.getString(R.string.upload_oldpwdlengtherror) },
				{ PASSWORD, "a-much-too-long-one", "a-much-too-long-one", repass.getString(R.string.upload_newpwdlengtherror) },
				{ "wrong-old", "fresh12", "fresh12", repass.getString(R.string.upload_oldpwderror) } };
		for (String[] c : cases) {
			type(repass, R.id.old_id, c[0]);
			type(repass, R.id.new_id, c[1]);
			type(repass, R.id.confirm_id, c[2]);
			click(repass, R.id.submit_id);
			waitForAlert(c[3]);
			dismiss();
		}
		// After all four refusals the screen stays open and the app still holds the sign-up
		// password.
		assertFalse(repass.isFinishing());
		assertEquals(PASSWORD, app().getPassWord());
	}

	/**
	 * The first submit sends the number, and the tip then asks for the code; the same field takes
	 * the code for the second submit; the profile hides its phone button afterwards.
	 */
	@Test
	public void bindMobileNumber() throws Exception {
		signUp("Caller");
		Activity profile = profile();
		click(profile, R.id.phone_button);
		Intent bindIntent = startedForResult(profile);
		Activity bind = Robolectric.buildActivity(Profile_BindMobile_Activity.class, bindIntent).setup().get();
		// 11 digits that change from run to run, so the number is not already linked; for example,
		// a nanoTime of 123456789012 gives 13812345678.
		String phone = "138" + String.valueOf(System.nanoTime()).substring(0, 8);
		type(bind, R.id.phoneno_id, phone);
		click(bind, R.id.submit_id);
		waitForAlert(bind.getString(R.string.bindphone_success));
		assertEquals(bind.getString(R.string.tip_input_verify_code), ((TextView) bind.findViewById(R.id.tip_id)).getText().toString());
		dismiss();
		// The code comes from printed, which is given a pattern whose single group captures the
		// digits.
		type(bind, R.id.phoneno_id, printed("Your verification code is (\\d+)\\."));
		click(bind, R.id.submit_id);
		waitForAlert(String.format(bind.getString(R.string.verifyphone_success), phone));
		dismiss();
		click(bind, R.id.submit_id); // once more: the number is linked, nothing is sent again
		// Even a RESULT_CANCELED answer leaves the phone button GONE once the number is linked.
		shadowOf(profile).receiveResult(bindIntent, Activity.RESULT_CANCELED, null);
		assertEquals(android.view.View.GONE, profile.findViewById(R.id.phone_button).getVisibility());
	}

	/**
	 * A five-digit number is refused and the tip keeps asking for a phone number; a valid number
	 * is then accepted, but the code 000000x is refused.
	 */
	@Test
	public void refusedNumberAndWrongCodeFail() throws Exception {
		signUp("Misdial");
		Activity bind = Robolectric.buildActivity(Profile_BindMobile_Activity.class).setup().get();
		type(bind, R.id.phoneno_id, "12345");
		click(bind, R.id.submit_id);
		waitForAlert(bind.getString(R.string.bindphone_fail));
		assertEquals(bind.getString(R.string.tip_input_phone_no), ((TextView) bind.findViewById(R.id.tip_id)).getText().toString());
		dismiss();
		type(bind, R.id.phoneno_id, "137" + String.valueOf(System.nanoTime()).substring(0, 8));
		click(bind, R.id.submit_id);
		waitForAlert(bind.getString(R.string.bindphone_success));
		dismiss();
		type(bind, R.id.phoneno_id, "000000x");
		click(bind, R.id.submit_id);
		waitForAlert(bind.getString(R.string.verifyphone_fail));
		assertEquals(1, app().getLoginUser().getMobileAuth());
	}

	/**
	 * Under the French locale, the about screen and its three buttons still load the en assets;
	 * feedback sends a mail intent to a fixed address, and the weibo button opens the bind screen.
	 */
	@Test
	@Config(qualifiers = "fr")
	public void aboutFeedbackAndWeibo() throws Exception {
		signUp("Reader");
		Activity profile = profile();
		click(profile, R.id.about_button);
		Activity about = follow(profile);
		android.webkit.WebView web = (android.webkit.WebView) about.findViewById(R.id.web_id);
		assertEquals("file:///android_asset/en/wwere_about.html", shadowOf(web).getLastLoadedUrl());
		Object[][] pages = { { R.id.doveBox_id, "dovebox" }, { R.id.l99_id, "l99" }, { R.id.wwere_id, "wwere" } };
		for (Object[] page : pages) {
			click(about, (Integer) page[0]);
			String asset = "en/" + page[1] + "_about.html";
			assertEquals("file:///android_asset/" + asset, shadowOf(web).getLastLoadedUrl());
			// Opening the asset throws if the file is missing, so each URL is also checked against
			// a real file.
			about.getAssets().open(asset).close();
		}

		click(profile, R.id.feedback_button);
		// Feedback uses a plain start, not a start for result, so it is read with
		// getNextStartedActivity.
		Intent mail = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("bug@service.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click(profile, R.id.weibo_button);
		assertEquals(Profile_BindWeibo_Activity.class, follow(profile).getClass());
	}
}
