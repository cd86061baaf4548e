/*
 * Tests for another user's page: the name and counts in the header, links to the mayor and creator
 * lists, the friend button's states (add, pending, remove, hidden on one's own page) and the pager
 * of medals, check-ins, friends and likes. Users and their relations are set up through HTTP
 * calls, and as() picks the signed-in user before a page opens. Server state is read back
 * afterwards with HttpUtils and JsonUtils.
 */
package com.l99.wwere.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.l99.activitiy.R;
import com.l99.wwere.activity.user.User_Boss_Activity;
import com.l99.wwere.activity.user.User_Mayor_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.friend.FriendTestBase;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Jobs U1–U3: a user's page (User_Activity). */
public class UserTest extends FriendTestBase {

	/** Waits for user_info to set the friend button and returns its text. */
	private static String friendButton(final Activity page) throws Exception {
		// The button's container stays hidden until the page's user info arrives, so its
		// visibility is the signal that the label has been set.
		waitFor(() -> page.findViewById(R.id.add_friend_view).getVisibility() == View.VISIBLE);
		return text(page, R.id.add_friend_id);
	}

	private static List<Friend> requestsTo(Who w) throws Exception {
		// Reads the pending friend requests sent to w, signed in as w.
		return JsonUtils.createFriendsByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_REQUEST, args(), true, w.login, PASSWORD));
	}

	/**
	 * Bob checks in once at a new village, so both his mayor count and his creator count read 1;
	 * the header shows his name with his number in brackets.
	 */
	@Test
	public void headerShowsCountsAndOpensMayorAndCreatorLists() throws Exception {
		Who bob = user("Bob");
		checkIn(bob, "Corner Cafe", "first");
		as(user("Me"));
		final Activity page = userPage(bob.user);
		assertEquals(bob.user.getName() + "(" + bob.user.getLongNO() + ")", text(page, R.id.name_id));
		assertEquals(page.getString(R.string.add_friend), friendButton(page));
		assertEquals("1", text(page, R.id.mayor_id));
		assertEquals("1", text(page, R.id.creator_id));
		page.findViewById(R.id.mayor_button_id).performClick();
		assertEquals(User_Mayor_Activity.class, follow(page).getClass());
		page.findViewById(R.id.creator_button_id).performClick();
		assertEquals(User_Boss_Activity.class, follow(page).getClass());
	}

	/**
	 * Me is already Cat's friend. Clicking on Bob's page sends a request at once and changes the
	 * label to verify_friend; on Cat's page the button asks first, and confirming leaves Me with
	 * no friends, because Cat was the only one.
	 */
	@Test
	public void addingSendsARequestAndRemovingAsksFirst() throws Exception {
		Who me = user("Me"), bob = user("Bob"), cat = user("Cat");
		befriend(me, cat);
		as(me);
		final Activity bobs = userPage(bob.user);
		friendButton(bobs);
		bobs.findViewById(R.id.add_friend_id).performClick();
		waitFor(() -> alert() != null);
		assertEquals(bobs.getString(R.string.friend_request_success), alertMessage());
		assertEquals(bobs.getString(R.string.verify_friend), text(bobs, R.id.add_friend_id));
		assertEquals(me.user.getName(), requestsTo(bob).get(0).getAccountName());

		final Activity cats = userPage(cat.user);
		assertEquals(cats.getString(R.string.relieve_friend), friendButton(cats));
		cats.findViewById(R.id.add_friend_id).performClick();
		alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(cats, R.id.add_friend_id).equals(cats.getString(R.string.add_friend)));
		assertEquals(0, JsonUtils.createFriendsByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_ALL, args("uid", me.id()), true, me.login, PASSWORD)).size());
	}

	/**
	 * A request that is already pending gives the verify_friend label; clicking it shows no dialog
	 * and sends no second request. On one's own page the friend button is hidden.
	 */
	@Test
	public void pendingRequestAndOwnPageGiveNoFriendAction() throws Exception {
		Who me = user("Me"), bob = user("Bob");
		post(me, HttpUtils.API_FRIEND_ADD, "uid", bob.id());
		as(me);
		final Activity bobs = userPage(bob.user);
		assertEquals(bobs.getString(R.string.verify_friend), friendButton(bobs));
		bobs.findViewById(R.id.add_friend_id).performClick();
		waitFor(() -> true);
		assertNull(alert());
		assertEquals(1, requestsTo(bob).size());

		final Activity mine = userPage(me.user);
		// Waits until the header count is set and its button has a listener, so GONE is checked
		// after the page has loaded and not before.
		waitFor(() -> !text(mine, R.id.mayor_id).equals("") && mine.findViewById(R.id.mayor_button_id).hasOnClickListeners());
		assertEquals(View.GONE, mine.findViewById(R.id.add_friend_view).getVisibility());
	}

	/**
	 * Bob has a friend, a check-in and a like; the medal grid opens a dialog, and bottom buttons 1
	 * to 3 show one check-in row, two friend rows and one like row.
	 */
	@Test
	public void tabsShowMedalsCheckInsFriendsAndLikes() throws Exception {
		Who bob = user("Bob"), ann = user("Ann");
		befriend(bob, ann);
		String village = String.valueOf(checkIn(bob, "Old Mill", "grinding").getLocalId());
		post(bob, HttpUtils.API_LIKE, "target_id", village, "target_type", "140");
		as(user("Me"));
		final Activity page = userPage(bob.user);

		ViewPager pager = (ViewPager) page.findViewById(R.id.fragment_pager);
		final Fragment medals = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
		waitFor(() -> medals.getView() != null && ((GridView) medals.getView().findViewById(R.id.gridview)).getCount() > 0);
		GridView grid = (GridView) medals.getView().findViewById(R.id.gridview);
		// Passes the child at position 1 and its adapter id, as a real tap would.
		grid.performItemClick(grid.getChildAt(1), 1, grid.getAdapter().getItemId(1));
		assertNotNull(alert());

		RadioGroup bar = (RadioGroup) page.findViewById(R.id.bottomMenu);
		assertEquals(4, bar.getChildCount());
		assertEquals(1, rows(page(page, bar.getChildAt(1))));
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, rows(page(page, bar.getChildAt(2))));
		assertEquals(1, rows(page(page, bar.getChildAt(3))));
		assertEquals(View.GONE, page.findViewById(R.id.add_friend_view).getVisibility());
	}
}
