/*
 * Tests for a village's shouts and photos, the shout view with its links, conversation, delete
 * rights, saving and sharing, the reply screen, and the parceling of Shout. Shouts and check-ins
 * are created through HTTP calls against mVillage, which each test sets before calling shout() or
 * shouts(). Screens opened by other screens are started from their recorded intent with
 * townhost.Host.start, and finished screens are answered back with answer. Each signUp switches
 * the current login, so authors, repliers and bystanders act in turn.
 */
package com.l99.wwere.village;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.shout.Shout_Activity;
import com.l99.wwere.activity.shout.Shout_Image_Activity;
import com.l99.wwere.activity.shout.Shout_View_Activity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.activity.village.Village_PhotoPager_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.CheckIn;
import com.l99.wwere.bussiness.bin.Shout;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.widget.RemoteImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static com.l99.wwere.village.VillageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs V5, V6 and S1–S5: a village's shouts and photos, the shout view, replies, deleting, saving. */
public class ShoutTest extends WwereTestBase {

	/**
	 * The village that shout() and shouts() post to and read; it stays null until a test assigns
	 * it.
	 */
	private Village mVillage;

	/**
	 * Each test gets a random position with latitude in [-40, -20) and longitude in [60, 80); for
	 * example, a draw of 0.5 gives -30 and 70, so different tests are unlikely to share a spot.
	 */
	@Before
	public void somewhere() {
		app().setLatLng(String.valueOf(-40 + Math.random() * 20), String.valueOf(60 + Math.random() * 20));
	}

	/**
	 * With a photo, a 30x20 JPEG with a nanoTime-unique name is uploaded together with the text;
	 * without one, the file is null. The upload is made as the current login.
	 */
	private Shout shout(String text, boolean photo) throws Exception {
		String file = null;
		if (photo) {
			file = app().getCachePath() + "up" + System.nanoTime() + ".jpg";
			FileOutputStream out = new FileOutputStream(file);
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		}
		return JsonUtils.createShoutByJsonData(HttpUtils.uploadRequest(HttpUtils.API_CHECK_ADD_SHOUT,
				args("local_id", String.valueOf(mVillage.getLocalId()), "shout", text), file, app().getUserName(), app().getPassWord()));
	}

	/**
	 * The tests below read index 0 as the most recently posted shout.
	 */
	private List<Shout> shouts() throws Exception {
		return JsonUtils.createShoutsByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_SHOUT,
				args("local_id", String.valueOf(mVillage.getLocalId())), true, app().getUserName(), app().getPassWord()));
	}

	private static List<CheckIn> checks(User u) throws Exception {
		return JsonUtils.createCheckInsByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CHECK_HISTORY,
				args("uid", String.valueOf(u.getID())), true, app().getUserName(), app().getPassWord()));
	}

	/** Shout_View_Activity as the app's lists open it for a shout or a check-in. */
	private static Activity view(Parcelable shout, Object checkIn) throws Exception {
		// A bare Activity launches the view; the cast picks the CheckIn or the Shout overload, and
		// the recorded intent is then started through the host.
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		if (checkIn != null) {
			Shout_View_Activity.gotoShout_View_Activity(list, null, (CheckIn) checkIn, 0);
		} else {
			Shout_View_Activity.gotoShout_View_Activity(list, null, (Shout) shout, 0);
		}
		return townhost.Host.start(started(list, Shout_View_Activity.class));
	}

	/**
	 * Switches back to an earlier account without signing up again.
	 */
	private static void login(String email, User user) {
		app().setLoginUser(email, PASSWORD, user);
	}

	/**
	 * A send with no text must not finish the reply screen; the text is then typed and the screen
	 * is returned unsent.
	 */
	private static Activity reply(Activity view, String text) throws Exception {
		click(view, R.id.reply_button);
		Activity shout = townhost.Host.start(started(view, Shout_Activity.class));
		click(shout, R.id.btn_reply_id);
		assertFalse(shout.isFinishing());
		type(shout, R.id.reply_edittext, text);
		return shout;
	}

	/**
	 * A successful send finishes the screen with RESULT_OK.
	 */
	private static void send(Activity shout) throws Exception {
		click(shout, R.id.btn_reply_id);
		waitFor(() -> shout.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(shout).getResultCode());
	}

	/**
	 * Two shouts give three list rows, with the newer one, Second, at position 1. Deleting it
	 * leaves two rows with First at position 1 and one shout on the server, and the village page's
	 * count then reads 1.
	 */
	@Test
	public void villageShoutsOpenAndDeletedOneLeaves() throws Exception {
		signUp("Crier");
		mVillage = village("Town Square", 0, 0.001);
		shout("First", false);
		shout("Second", false);
		Activity page = open(mVillage);
		click(page, R.id.shout_button);
		Activity list = follow(page);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter().getCount() == 3);
		rows.performItemClick(null, 1, rows.getAdapter().getItemId(1));
		Activity view = townhost.Host.start(started(list, Shout_View_Activity.class));
		assertEquals("Second", text(view, R.id.content_id));
		click(view, R.id.delete_button);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> view.isFinishing());
		// Hands the finished view's result to the list, which then drops the row.
		answer(list, view);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("First", ((Shout) rows.getAdapter().getItem(1)).getText());
		assertEquals(1, shouts().size());
		list.onBackPressed();
		answer(page, list);
		waitFor(() -> text(page, R.id.shout_button).equals(page.getString(R.string.button_village_shout, 1)));
	}

	@Test
	public void villagePhotosPagerReplySaveShare() throws Exception {
		signUp("Snapper");
		mVillage = village("Old Port", 0, 0.001);
		shout("Sunset", true);
		Shout boats = shout("Boats", true);
		Activity page = open(mVillage);
		click(page, R.id.gallery_button);
		Activity grid = follow(page);
		GridView cells = (GridView) grid.findViewById(R.id.gridview);
		// The adapter can still be null when the wait starts, hence the null check.
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2);
		// Tapping cell 1 opens the pager at photo 1; page 0 is Boats, the later upload, so a reply
		// from it carries flag 1 and Boats' id.
		cells.performItemClick(null, 1, 1);
		Activity pager = townhost.Host.start(started(grid, Village_PhotoPager_Activity.class));
		ViewPager photos = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(1, photos.getCurrentItem());
		photos.setCurrentItem(0);
		click(pager, R.id.reply_button);
		Intent reply = started(pager, Shout_Activity.class);
		assertEquals(1, reply.getIntExtra(Shout_Activity.KEY_REPLY_FLAG, -1));
		assertEquals(String.valueOf(boats.getID()), reply.getStringExtra(Shout_Activity.KEY_REPLY_ID));

		waitFor(() -> photos.findViewById(0) != null);
		RemoteImageView photo = (RemoteImageView) photos.findViewById(0).findViewById(R.id.photo_id);
		waitFor(() -> new File(photo.getLocalUrl()).isFile());
		// The count is taken only after the image is stored locally, so saving must add exactly
		// one file.
		int saved = saved();
		click(pager, R.id.save_button);
		waitFor(() -> saved() == saved + 1);
		click(pager, R.id.share_button);
		menu(0);
		assertEquals(Intent.ACTION_SEND, shadowOf(pager).getNextStartedActivity().getAction());
	}

	/**
	 * File.list returns null when the directory does not exist, which counts as 0.
	 */
	private static int saved() {
		String[] files = new File(app().getSavePath()).list();
		return files == null ? 0 : files.length;
	}

	/**
	 * Asker posts a question with a photo and checks in without text; Answerer replies. The newest
	 * shout's view shows the reply, the quoted question and its image, and it links to the
	 * replier, the village and a conversation of three rows.
	 */
	@Test
	public void shoutViewLinksAndConversation() throws Exception {
		User asker = signUp("Asker");
		mVillage = village("Night Club", 0, 0.001);
		Shout question = shout("Where is the bar?", true);
		post(HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(mVillage.getLocalId()));
		CheckIn silent = checks(asker).get(0);
		// Signing up switches the login, so the next post is Answerer's reply.
		User answerer = signUp("Answerer");
		post(HttpUtils.API_REPLY_SHOUT, "in_reply_to_shout_id", String.valueOf(question.getID()), "shout", "Upstairs");

		Activity view = view(shouts().get(0), null);
		assertEquals("Answerer", text(view, R.id.name_id));
		assertEquals("Upstairs", text(view, R.id.content_id));
		assertEquals("@Night Club", text(view, R.id.local_name_id));
		assertEquals(view.getString(R.string.format_say, "Asker", "Where is the bar?"), text(view, R.id.reply_content_id));
		assertEquals(View.VISIBLE, view.findViewById(R.id.reply_image_id).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.image_id).getVisibility());
		click(view, R.id.head_id);
		assertEquals(String.valueOf(answerer.getID()), started(view, User_Activity.class).getStringExtra("uid"));
		click(view, R.id.local_id);
		assertEquals(mVillage.getLocalId(), ((Village) started(view, Village_Activity.class)
				.getSerializableExtra(Village_Activity.KEY_VILLAGE)).getLocalId());
		click(view, R.id.dialog_button);
		Activity dialog = townhost.Host.start(started(view, com.l99.wwere.activity.shout.Shout_Dialog_Activity.class));
		ListView rows = (ListView) dialog.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter().getCount() == 3);

		Activity checked = view(null, silent);
		// A check-in without text shows the author's name followed by the checked_at line.
		assertEquals("Asker " + view.getString(R.string.checked_at, "Night Club"), text(checked, R.id.content_id));
	}

	@Test
	public void saveTheImageAndShareTheShout() throws Exception {
		signUp("Painter");
		mVillage = village("Gallery", 0, 0.001);
		shout("My picture", true);
		Activity view = view(shouts().get(0), null);
		click(view, R.id.image_id);
		Activity image = townhost.Host.start(started(view, Shout_Image_Activity.class));
		RemoteImageView picture = (RemoteImageView) image.findViewById(R.id.imageview);
		waitFor(() -> new File(picture.getLocalUrl()).isFile());
		int saved = saved();
		click(image, R.id.button_save);
		waitFor(() -> saved() == saved + 1);
		click(image, R.id.button_cancel);
		assertTrue(image.isFinishing());

		click(view, R.id.share_button);
		menu(0);
		assertTrue(shadowOf(view).getNextStartedActivity().getStringExtra(Intent.EXTRA_SUBJECT).contains("Gallery"));
		click(view, R.id.share_button);
		menu(1);
		assertTrue(shadowOf(view).getNextStartedActivity().getStringExtra("sms_body").contains("Gallery"));
	}

	@Test
	public void aTruncatedShoutStaysTruncatedThroughAParcel() {
		Shout shout = new Shout();
		shout.setTruncated(true);
		Parcel parcel = Parcel.obtain();
		shout.writeToParcel(parcel, 0);
		// Rewinds the parcel; without this the creator would start reading at the end of what was
		// written.
		parcel.setDataPosition(0);
		assertTrue(Shout.CREATOR.createFromParcel(parcel).isTruncated());
	}

	/**
	 * Diner replies to their own check-in, which becomes that check-in's text, and then checks in
	 * again. Waiter replies with a photo to the newer check-in and without one to the older; both
	 * replies are then read back as Diner.
	 */
	@Test
	public void repliesToAShoutACheckInAndOwnCheckIn() throws Exception {
		User owner = signUp("Diner");
		String ownerLogin = app().getUserName();
		mVillage = village("Noodle Bar", 0, 0.001);
		post(HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(mVillage.getLocalId()));
		Activity shout = reply(view(null, checks(owner).get(0)), "Came for lunch");
		send(shout);
		assertEquals("Came for lunch", checks(owner).get(0).getContent());
		post(HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(mVillage.getLocalId()));

		signUp("Waiter");
		List<CheckIn> ownerChecks = checks(owner);
		shout = reply(view(null, ownerChecks.get(0)), "Welcome back");
		VillageCheckTest.photo(shout);
		// a send that fails keeps the photo for the next try
		app().setLoginUser(null, "wrong-password", null);
		click(shout, R.id.btn_reply_id);
		waitFor(() -> alert() != null);
		app().setLoginUser(null, PASSWORD, null);
		send(shout);
		send(reply(view(null, ownerChecks.get(1)), "Enjoy"));

		login(ownerLogin, owner);
		List<Shout> all = shouts();
		// Enjoy answered the older check-in, whose text had become Came for lunch.
		assertEquals("Enjoy", all.get(0).getText());
		assertEquals("Came for lunch", all.get(0).getInReplyToShoutContent());
		assertEquals("Welcome back", all.get(1).getText());
		assertTrue(all.get(1).getMediaUrl().endsWith(".jpg"));
		assertEquals(owner.getID(), all.get(1).getInReplyToUserId());
	}

	@Test
	public void replyFlagFollowsTheCheckIn() throws Exception {
		User me = signUp("Chooser");
		User other = new User();
		// One more than the signed-in id, so the ownership check fails.
		other.setID(me.getID() + 1);
		// Each row holds the check-in's user, its shout id, the expected reply flag and the
		// expected reply id; a check-in with a shout is answered as that shout whoever owns it,
		// and otherwise the flag depends on ownership and the id is the check-in's, 7.
		Object[][] cases = { { me, 0, 0, "7" }, { me, 9, 1, "9" }, { other, 0, 2, "7" }, { other, 9, 1, "9" } };
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		for (Object[] c : cases) {
			CheckIn check = new CheckIn();
			check.setCheckId(7);
			check.setShoutId((Integer) c[1]);
			check.setUser((User) c[0]);
			Shout_View_Activity.gotoShout_View_Activity(list, null, check, 0);
			Intent intent = started(list, Shout_View_Activity.class);
			assertEquals(c[2], intent.getIntExtra(Shout_Activity.KEY_REPLY_FLAG, -1));
			assertEquals(c[3], intent.getStringExtra(Shout_Activity.KEY_REPLY_ID));
		}
	}

	/**
	 * A bystander's delete shows no dialog and removes nothing; the author of the shout that was
	 * answered may delete the reply, which leaves only the first shout.
	 */
	@Test
	public void onlyTheAuthorOrTheOneAnsweredMayDelete() throws Exception {
		User author = signUp("Speaker");
		String authorLogin = app().getUserName();
		mVillage = village("Forum", 0, 0.001);
		Shout first = shout("Hello all", false);
		signUp("Replier");
		post(HttpUtils.API_REPLY_SHOUT, "in_reply_to_shout_id", String.valueOf(first.getID()), "shout", "Hi Speaker");
		// Index 0 is the reply just posted.
		Shout answer = shouts().get(0);

		signUp("Bystander");
		Activity view = view(answer, null);
		click(view, R.id.delete_button);
		assertNull(alert());
		assertEquals(2, shouts().size());

		login(authorLogin, author);
		Activity own = view(answer, null);
		click(own, R.id.delete_button);
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> own.isFinishing());
		assertEquals("Hello all", shouts().get(0).getText());
		assertEquals(1, shouts().size());
	}
}
