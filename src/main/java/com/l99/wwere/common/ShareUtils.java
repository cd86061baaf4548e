/*
 * Each method builds an Intent and starts it from the given activity. The camera and gallery
 * methods use startActivityForResult, so the result comes back to that activity's onActivityResult
 * under the given request code.
 */
package com.l99.wwere.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.l99.wwere.app.WwereApp;

import java.io.File;

/**
 * Hands work to other apps and system screens (keyboard, e-mail, SMS, camera, gallery, maps,
 * location settings). Every method takes the calling Activity first.
 */
public class ShareUtils {

	/**
	 * The camera writes its picture to this file under the cache path; callers read it back.
	 */
	private static final String CAMERA_FILE = "temp.jpg";

	/**
	 * Four %s slots: the source latitude and longitude, then the target latitude and longitude.
	 */
	private static final String ROUTE_URL = "http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s";

	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// When nothing has focus, the decor view's token is used, so the keyboard is still hidden
		// for this window.
		View view = focus != null ? focus : activity.getWindow().getDecorView();
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Opens an e-mail composer. to may be null, leaving the recipient to the user.
	 */
	public static void shareByEmail(Activity activity, String[] to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type narrows the handlers to e-mail apps.
		intent.setType("message/rfc822");
		if (to != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, to);
		}
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(intent);
	}

	/**
	 * Opens the SMS composer with the body filled in and no recipient.
	 */
	public static void shareByMessage(Activity activity, String body) {
		// An smsto: URI with no number leaves the recipient empty; the body goes in the sms_body
		// extra.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", body);
		activity.startActivity(intent);
	}

	/**
	 * The picture is written to WwereApp.getCachePath() + "temp.jpg".
	 */
	public static void startCamera(Activity activity, int requestCode) {
		// getCachePath() is joined directly, as in RemoteImageView, and every capture overwrites
		// the same file.
		String path = ((WwereApp) activity.getApplication()).getCachePath() + CAMERA_FILE;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write its picture to that file.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Picks an image from the media store; the result's data is its content Uri.
	 */
	public static void startMediaStore(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, requestCode);
	}

	public static String getRealPathFromURI(Activity activity, Uri uri) {
		return Utils.getRealPathFromURI(activity, uri);
	}

	/**
	 * Opens a route from the source to the target position (degrees, as text) in a maps app or
	 * the browser.
	 */
	public static void showTraficLine(Activity activity, String srcLat, String srcLng,
			String tarLat, String tarLng) {
		// Example: "39.9", "116.4", "31.2", "121.5" give saddr=39.9,116.4&daddr=31.2,121.5; the
		// values are put in unencoded.
		String url = String.format(ROUTE_URL, srcLat, srcLng, tarLat, tarLng);
		// Like the other starts here, this throws ActivityNotFoundException when no installed app
		// handles the Intent.
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the system's location settings, where GPS and network location are turned on.
	 */
	public static void startSecuritySettings(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}
}
