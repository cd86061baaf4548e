/*
 * Drives the village page's check button (button_3) end to end: whether it opens
 * Village_Check_Activity or Shout_Activity, and what a check-in or a shout then leaves on the
 * server. Villages, pages and intent handling come from VillageTest's static helpers, and clicks,
 * typing, waiting and alerts come from WwereTestBase. Each test starts from a fresh random
 * position and places its villages a given number of degrees north of it, so distance is set by
 * the latitude offset alone.
 */
package com.l99.wwere.village;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;

import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.EditImage_Activity;
import com.l99.wwere.activity.shout.Shout_Activity;
import com.l99.wwere.activity.village.Village_Check_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.CheckInExtend;
import com.l99.wwere.bussiness.bin.Score;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.HttpUtils;

import org.junit.Before;
import org.junit.Test;

import java.io.FileOutputStream;
import java.util.List;

import static com.l99.wwere.village.VillageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs V3 and V4: checking in near a village, shouting from afar; the rule that picks between them. */
public class VillageCheckTest extends WwereTestBase {

	@Before
	public void somewhere() {
		// Latitude lands in −40..−20 and longitude in 60..80, a new spot per test, so villages
		// that other tests made near their own spot are unlikely to be within reach of this one.
		app().setLatLng(String.valueOf(-40 + Math.random() * 20), String.valueOf(60 + Math.random() * 20));
	}

	/** A photo as the camera leaves it in the cache folder, passed through EditImage_Activity. */
	static void photo(Activity screen) throws Exception {
		// Item 0 of the image chooser is the one that starts the camera, as the
		// ACTION_IMAGE_CAPTURE check below confirms.
		click(screen, R.id.addImage);
		menu(0);
		// A start-for-result is also queued as a plain start, so both queues are drained;
		// otherwise a later started() call would pick up the camera intent.
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen reads the picture from temp.jpg in the cache path rather than from the result
		// intent, which is why the result below carries null data.
		FileOutputStream out = new FileOutputStream(app().getCachePath() + "temp.jpg");
		Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		// Confirming the edit screen and handing its result back is what attaches the photo to the
		// check screen.
		Activity edit = townhost.Host.start(started(screen, EditImage_Activity.class));
		click(edit, R.id.button_confirm);
		answer(screen, edit);
	}

	@Test
	public void checkInWithTextAndPhoto() throws Exception {
		User baker = signUp("Baker");
		Village v = village("Bakery", 11, 0.001);
		Activity page = open(v);
		click(page, R.id.button_3);
		Activity check = townhost.Host.start(started(page, Village_Check_Activity.class));
		type(check, R.id.reply_edittext, "Fresh bread");
		// The counter shows the 11 characters of "Fresh bread".
		assertEquals("11", text(check, R.id.show_reply_text_num));
		photo(check);
		// Read before the check-in so the points it awards can be added on top and compared
		// afterwards.
		int weekExp = Integer.parseInt(app().getLoginUser().getWeekExp());
		// a check-in that fails keeps the photo for the next try
		app().setLoginUser(null, "wrong-password", null);
		// With the wrong password the server call fails, which brings up error_check_fail.
		click(check, R.id.check_button_id);
		waitFor(() -> alert() != null);
		assertEquals(check.getString(R.string.error_check_fail), alertMessage());
		app().setLoginUser(null, PASSWORD, null);
		click(check, R.id.check_button_id);
		waitFor(() -> check.findViewById(R.id.check_result_id).getVisibility() == View.VISIBLE);

		WebView web = (WebView) check.findViewById(R.id.webview_id);
		// The outcome is shown by a bundled English page, which reads it through the "data"
		// JavaScript interface.
		assertEquals("file:///android_asset/en/checkin.html", shadowOf(web).getLastLoadedUrl());
		CheckInExtend result = (CheckInExtend) shadowOf(web).getJavascriptInterface("data");
		assertTrue(result.getMessage(), result.getMessage().contains("mayor of Bakery"));
		// Worked sum: a week total of 5 plus scores of 10 and 3 must read 18, both in the app and
		// on the server.
		for (Score s : result.getScores()) weekExp += s.getPoints();
		assertEquals(String.valueOf(weekExp), app().getLoginUser().getWeekExp());
		User server = JsonUtils.createUserByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_USER_INFO,
				args("uid", String.valueOf(baker.getID())), true, app().getUserName(), app().getPassWord()));
		assertEquals(app().getLoginUser().getWeekExp(), server.getWeekExp());
		// Only one photo is counted although the check was sent twice, because the failed try
		// added none.
		assertEquals(1, info(v).getPhotoNumber());

		check.onBackPressed();
		// Passing the check screen's result back makes the page reload, which shows Baker as mayor
		// and one shout.
		answer(page, check);
		waitFor(() -> text(page, R.id.captain_name_id).equals("Baker"));
		assertEquals(page.getString(R.string.button_village_shout, 1), text(page, R.id.shout_button));
	}

	@Test
	public void shoutFromAfar() throws Exception {
		signUp("Traveller");
		// 0.05 degrees of latitude is about 5.5 km, well beyond check-in range.
		Village v = village("Far Lighthouse", 32, 0.05);
		Activity page = open(v);
		click(page, R.id.button_3);
		Intent intent = started(page, Shout_Activity.class);
		// Reply flag 3 is the flag the shout screen gets when a village page opens it.
		assertEquals(3, intent.getIntExtra(Shout_Activity.KEY_REPLY_FLAG, -1));
		Activity shout = townhost.Host.start(intent);
		type(shout, R.id.reply_edittext, "Wish I were there");
		click(shout, R.id.btn_reply_id);
		// The screen finishes with RESULT_OK once the shout is sent; the shout is then read back
		// from the server.
		waitFor(() -> shout.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shout).getResultCode());
		List<Shout> shouts = JsonUtils.createShoutsByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_SHOUT,
				args("local_id", String.valueOf(v.getLocalId())), true, app().getUserName(), app().getPassWord()));
		assertEquals("Wish I were there", shouts.get(0).getText());
	}

	@Test
	public void checkButtonChecksInWithin1500MetresElseShouts() throws Exception {
		signUp("Walker");
		// At about 111 km per degree of latitude, 0.0126 is about 1400 m and 0.0144 about 1600 m,
		// one on each side of the 1500 m limit.
		Village near = village("Near Park", 0, 0.0126);
		Village far = village("Far Park", 0, 0.0144);
		Activity page = open(near);
		click(page, R.id.button_3);
		started(page, Village_Check_Activity.class);
		page = open(far);
		click(page, R.id.button_3);
		started(page, Shout_Activity.class);
		// Moving the user to 0,0 puts the near village thousands of kilometres away, since it lies
		// at latitude −40..−20, so the same button now shouts.
		app().setLatLng("0", "0");
		page = open(near);
		click(page, R.id.button_3);
		started(page, Shout_Activity.class);
	}
}
