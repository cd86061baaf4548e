/*
 * Tests Me_Activity's pager pages (replies, check-ins, medals, mayor and created villages, likes)
 * and the medal pager, using data created through FriendTestBase. Pages are switched by their
 * buttons, and current(tab) from WwereTabTest gives the view of the page shown. When an item is
 * deleted or unliked in a child activity, that activity's result is handed back to the tab through
 * receiveResult or back, and the tab's list must then drop the row and, once it is empty, show the
 * empty state that empty checks.
 */
package com.l99.wwere.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.me.Me_Activity;
import com.l99.wwere.activity.shout.Shout_View_Activity;
import com.l99.wwere.activity.user.User_MedalPager_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.Medal;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.friend.FriendTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import static com.l99.wwere.wwere.WwereTabTest.back;
import static com.l99.wwere.wwere.WwereTabTest.current;
import static com.l99.wwere.wwere.WwereTabTest.likeFirstMedal;
import static com.l99.wwere.wwere.WwereTabTest.mainTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M1–M6 (the "Me" tab, Me_Activity's pager) and U4 (the medal pager), with the empty states. */
public class MeTabTest extends FriendTestBase {

	static Activity meTab() {
		// Me_Activity shows whichever user is the app's login, that is, the last user() or as().
		return Robolectric.buildActivity(Me_Activity.class).setup().get();
	}

	/** Waits for the page's empty state and checks its text and picture. */
	static void empty(Activity tab, int text, int picture) throws Exception {
		View loading = current(tab).findViewById(R.id.loading);
		TextView tip = (TextView) loading.findViewById(R.id.error_tip_id);
		// Both the loading view and its tip must be visible, which is how the empty state differs
		// from plain loading.
		waitFor(() -> loading.getVisibility() == View.VISIBLE && tip.getVisibility() == View.VISIBLE);
		assertEquals(tab.getString(text), tip.getText().toString());
		ImageView art = (ImageView) loading.findViewById(R.id.error_id);
		// The picture is identified by the resource id its drawable was created from.
		assertEquals(picture, shadowOf(art.getDrawable()).getCreatedFromResId());
	}

	/** Opens row 1 in the shout view, deletes it there and hands the result back to the tab. */
	static void deleteRow1(Activity tab, ListView list) throws Exception {
		tapRow(list, 1);
		Activity view = opened(tab, Shout_View_Activity.class);
		view.findViewById(R.id.delete_button).performClick();
		// The positive button of the confirmation alert performs the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(view::isFinishing);
		// The tab receives the shout view's result only through this call, which replays it as if
		// the child had returned.
		shadowOf(tab).receiveResult(view.getIntent(), shadowOf(view).getResultCode(), shadowOf(view).getResultIntent());
	}

	static GridView medals(Activity tab) throws Exception {
		tab.findViewById(R.id.button_3).performClick();
		// button_3 shows the medal grid; the wait covers both the page appearing and its medals
		// loading.
		waitFor(() -> current(tab) != null && ((GridView) current(tab).findViewById(R.id.gridview)).getCount() > 0);
		return (GridView) current(tab).findViewById(R.id.gridview);
	}

	@Test
	public void newUsersListsShowTheirNoDataTextAndArt() throws Exception {
		// A freshly registered user has no replies and no likes.
		user("Ann");
		Activity tab = meTab();
		empty(tab, R.string.nodata_me_reply, R.drawable.no_shout);
		tab.findViewById(R.id.button_6).performClick();
		empty(tab, R.string.nodata_me_like, R.drawable.no_like);
	}

	@Test
	public void repliesAndCheckInsOpenTheShoutAndLeaveWhenDeleted() throws Exception {
		Who bob = user("Bob");
		checkIn(bob, "Harbour", "boats");
		// Bob's only check-in is the first entry in his history; its shout id is the one ann
		// replies to.
		long shout = JsonUtils.createCheckInsByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_PROFILE_CHECK_HISTORY,
				args("uid", bob.id()), true, bob.login, PASSWORD)).get(0).getShoutId();
		Who ann = user("Ann");
		post(ann, HttpUtils.API_REPLY_SHOUT, "in_reply_to_shout_id", String.valueOf(shout), "shout", "nice boats", "source", "t");
		as(bob);
		Activity tab = meTab();

		ListView replies = page(tab, R.id.button_1);
		assertEquals(1, rows(replies));
		deleteRow1(tab, replies);
		assertEquals(0, rows(replies));
		empty(tab, R.string.nodata_me_reply, R.drawable.no_shout);

		ListView checks = page(tab, R.id.button_2);
		assertEquals(1, rows(checks));
		deleteRow1(tab, checks);
		assertEquals(0, rows(checks));
		empty(tab, R.string.nodata_me_checkin, R.drawable.no_checkin);
	}

	@Test
	public void myMedalsCountTheUnlockedOnesAndALockedOneIsNotReleased() throws Exception {
		Who ann = user("Ann");
		checkIn(ann, "Museum", "art");
		Activity tab = meTab();
		GridView grid = medals(tab);
		// One check-in unlocks one medal, so the label is formatted with 1.
		assertEquals(tab.getString(R.string.release_medal_format, 1), ((TextView) current(tab).findViewById(R.id.medal_label)).getText());

		// Grid position 1 is locked and must show the not-released alert, whose text is the first
		// child of the dialog's view.
		grid.performItemClick(null, 1, 1);
		AlertDialog notReleased = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notReleased.isShowing());
		assertEquals(tab.getString(R.string.tip_medal_not_release),
				((TextView) ((ViewGroup) shadowOf(notReleased).getView()).getChildAt(0)).getText().toString());
		grid.performItemClick(null, 0, 0);
		// Position 0 is unlocked and opens the medal pager on "Newcomer".
		assertEquals("Newcomer", text(opened(tab, User_MedalPager_Activity.class), R.id.name_id));
	}

	@Test
	public void aMedalKeepsItsFlagThroughAParcelAndHashesAsItEquals() {
		Medal medal = new Medal();
		medal.setID(7);
		medal.setMedalFlag(1);
		Parcel parcel = Parcel.obtain();
		medal.writeToParcel(parcel, 0);
		// Rewinding to position 0 is needed before reading back what was just written.
		parcel.setDataPosition(0);
		Medal copy = Medal.CREATOR.createFromParcel(parcel);
		assertEquals(1, copy.getMedalFlag());
		// A set of size 1 shows that the copy equals the original and hashes the same.
		assertEquals(1, new HashSet<Medal>(Arrays.asList(medal, copy)).size());
	}

	@Test
	public void mayorAndCreatedVillagesOpenTheVillage() throws Exception {
		Who ann = user("Ann");
		checkIn(ann, "Fire Station", "siren");
		Activity tab = meTab();
		// Ann created the village and is its only visitor, so both the mayor page and the created
		// page list it in row 1.
		for (int button : new int[] { R.id.button_4, R.id.button_5 }) {
			tapRow(page(tab, button), 1);
			Intent opened = opened(tab, Village_Activity.class).getIntent();
			assertEquals("Fire Station", ((Village) opened.getSerializableExtra(Village_Activity.KEY_VILLAGE)).getName());
		}
	}

	@Test
	public void unlikingInTheMedalPagerOrTheVillageRemovesTheLike() throws Exception {
		Who ann = user("Ann");
		Village v = checkIn(ann, "Bridge", "river");
		post(ann, HttpUtils.API_LIKE, "target_id", String.valueOf(v.getLocalId()), "target_type", "140");
		// One village like and one medal like give the two rows below.
		likeFirstMedal(ann);
		Activity tab = mainTab(3);
		assertEquals(Me_Activity.class, tab.getClass());
		ListView likes = page(tab, R.id.button_6);
		assertEquals(2, rows(likes));

		tapRow(likes, 1);
		Activity pager = opened(tab, User_MedalPager_Activity.class);
		pager.findViewById(R.id.like_button).performClick();
		// A tag of 0 marks the unliked state, set once the server accepts.
		waitFor(() -> Integer.valueOf(0).equals(pager.findViewById(R.id.like_button).getTag()));
		back(tab, pager);
		assertEquals(1, rows(likes));

		tapRow(likes, 1);
		Activity page = opened(tab, Village_Activity.class);
		// The village page must finish loading before its like button toggles the like.
		waitFor(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
		page.findViewById(R.id.button_1).performClick();
		waitFor(() -> text(page, R.id.like_num_id).equals("0"));
		back(tab, page);
		assertEquals(0, rows(likes));
		empty(tab, R.string.nodata_me_like, R.drawable.no_like);
	}

	@Test
	public void medalPagerLikesSharesSavesAndHandsTheFlagsBack() throws Exception {
		Who ann = user("Ann");
		Village v = checkIn(ann, "Library", "books");
		post(ann, HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(v.getLocalId()));
		// Two more check-ins make three and unlock a second medal, so the pager has two pages.
		post(ann, HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(v.getLocalId()));
		Activity tab = meTab();
		GridView grid = medals(tab);
		grid.performItemClick(null, 0, 0);
		Activity pager = opened(tab, User_MedalPager_Activity.class);
		ViewPager pages = (ViewPager) pager.findViewById(R.id.pager);
		assertEquals(2, pages.getAdapter().getCount());
		pages.setCurrentItem(1);
		// The title counter confirms that the pager really moved to page 2.
		waitFor(() -> text(pager, R.id.activity_title_content).endsWith("2 / 2"));

		ImageButton like = (ImageButton) pager.findViewById(R.id.like_button);
		like.performClick();
		// A tag of 1 marks the liked state, and the API confirms "Explorer" as ann's like.
		waitFor(() -> Integer.valueOf(1).equals(like.getTag()));
		assertEquals("Explorer", JsonUtils.createLikesByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_MY_LIKE, args(), true,
				ann.login, PASSWORD)).get(0).getMedal().getMedalName());

		pager.findViewById(R.id.share_button).performClick();
		// The first share option must start an ACTION_SEND intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(Intent.ACTION_SEND, shadowOf(pager).getNextStartedActivity().getAction());

		back(tab, pager);
		grid.performItemClick(null, 1, 1);
		Activity again = opened(tab, User_MedalPager_Activity.class);
		// Reopening from grid position 1 shows that the liked flag was handed back to the grid.
		assertEquals(1, again.findViewById(R.id.like_button).getTag());

		// a save with no like sent from this pager; back during it hides the progress
		View page = again.findViewById(R.id.pager).findViewById(1);
		File cached = new File(((com.l99.wwere.common.widget.RemoteImageView) page.findViewById(R.id.medal_id)).getLocalUrl());
		// The save needs the medal image on disk, so the test waits for the cached file first.
		waitFor(cached::isFile);
		File saved = new File(app().getSavePath());
		// The save must add exactly one file to the save folder.
		int before = saved.list().length;
		again.findViewById(R.id.save_button).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Only the key-down is sent, and that alone must hide the progress while the save still
		// completes.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(progress.isShowing());
		waitFor(() -> saved.list().length == before + 1);

		// an unlike the server refuses says so and leaves the button and the flag as they were
		app().setLoginUser(null, "wrong-password", null);
		again.findViewById(R.id.like_button).performClick();
		waitFor(() -> alert() != null);
		assertEquals(again.getString(R.string.wait_fail), alertMessage());
		// After the refusal the tag stays 1, so the button still shows the like.
		assertEquals(1, again.findViewById(R.id.like_button).getTag());
	}
}
