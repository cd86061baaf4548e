/*
 * Exercises the friends tab and the friend search. All data (users, friendships, check-ins, likes,
 * requests) is created over HTTP with the FriendTestBase helpers before a screen is built, so each
 * list loads it from the server. friendsTab opens the tab inside Index_Activity, and page then
 * switches the pager by a button and waits until that page's list has rows. Search screens are
 * reached through search, which opens the pager's menu page and follows the activity its entry
 * starts; searchFor then runs a query and waits for the result list's adapter.
 */
package com.l99.wwere.friend;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.friend.Friend_Activity;
import com.l99.wwere.activity.friend.Friend_Map_Activity;
import com.l99.wwere.activity.friend.Friend_Map_Activity2;
import com.l99.wwere.activity.friend.Friend_Result_Activity;
import com.l99.wwere.activity.shout.Shout_View_Activity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.adapter.FriendAdapter;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.Friend;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.trans.HttpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Jobs F1–F5 and Z6: the friends tab (Friend_Activity's pager), the friend search and the nearby map. */
public class FriendTest extends FriendTestBase {

	/** The launcher's main screen with its friends tab (tab 2) shown. */
	private static Activity friendsTab() {
		// Index_Activity is an ActivityGroup; clicking the second bottom radio button swaps its
		// local current activity, which must be Friend_Activity.
		ActivityGroup index = Robolectric.buildActivity(Index_Activity.class).setup().get();
		((RadioGroup) index.findViewById(R.id.bottomMenu)).getChildAt(1).performClick();
		Activity tab = index.getLocalActivityManager().getCurrentActivity();
		assertEquals(Friend_Activity.class, tab.getClass());
		return tab;
	}

	private static List<Friend> friendsOf(Who w) throws Exception {
		// Reads the friend list straight from the API with w's own credentials, to check what the
		// server kept regardless of the UI.
		return JsonUtils.createFriendsByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_FRIENDS_ALL, args("uid", w.id()), true, w.login, PASSWORD));
	}

	@Test
	public void friendsCheckInsOpenTheShout() throws Exception {
		Who ann = user("Ann"), me = user("Me");
		// befriend makes the friendship mutual, so ann's check-in reaches me's first page; me was
		// registered last, so it is already the app's login.
		befriend(me, ann);
		checkIn(ann, "Tea House", "hello from tea");
		Activity tab = friendsTab();
		ListView list = page(tab, R.id.button_1);
		assertEquals(1, rows(list));
		// These lists have a header at position 0, so the first data row is position 1.
		tapRow(list, 1);
		opened(tab, Shout_View_Activity.class);
	}

	@Test
	public void friendsLikesOpenTheVillage() throws Exception {
		Who ann = user("Ann"), me = user("Me");
		befriend(me, ann);
		// A third user creates the village, so ann's like is the only link between me's friend and
		// the village.
		String village = String.valueOf(checkIn(user("Host"), "Book Shop", "new").getLocalId());
		post(ann, HttpUtils.API_LIKE, "target_id", village, "target_type", "140");
		// Host was the last user registered, so as(me) makes me the app's login again.
		as(me);
		Activity tab = friendsTab();
		ListView list = page(tab, R.id.button_2);
		assertEquals(1, rows(list));
		tapRow(list, 1);
		Activity page = opened(tab, Village_Activity.class);
		assertEquals("Book Shop", text(page, R.id.name_id));
	}

	@Test
	public void friendListOpensAFriendsPage() throws Exception {
		Who zoe = user("Zoe"), me = user("Me");
		befriend(me, zoe);
		Activity tab = friendsTab();
		ListView list = page(tab, R.id.button_3);
		// Two rows: a section row and Zoe. Row 1 is the section showing "Z", the first letter of
		// Zoe's name, and row 2 is her entry.
		assertEquals(2, rows(list));
		assertEquals("Z", ((TextView) row(list, 1).findViewById(R.id.meddle_id)).getText().toString());
		row(list, 2).performClick();
		Activity page = opened(tab, User_Activity.class);
		assertEquals(zoe.user.getName() + "(" + zoe.user.getLongNO() + ")", text(page, R.id.name_id));
	}

	@Test
	public void requestsAreAgreedToOrIgnored() throws Exception {
		Who me = user("Me"), bob = user("Bob"), cat = user("Cat");
		post(bob, HttpUtils.API_FRIEND_ADD, "uid", me.id());
		post(cat, HttpUtils.API_FRIEND_ADD, "uid", me.id());
		as(me);
		final ListView list = page(friendsTab(), R.id.button_4);
		assertEquals(2, rows(list));
		// Cat asked last yet sits in row 1, so requests are listed newest first.
		assertEquals(cat.user.getName(), ((TextView) row(list, 1).findViewById(R.id.user_name_id)).getText().toString());
		row(list, 1).findViewById(R.id.ok_button_id).performClick();
		// Agreeing removes cat's row; then ignoring bob's remaining row empties the list, and only
		// cat becomes a friend on the server.
		waitFor(() -> rows(list) == 1);
		row(list, 1).findViewById(R.id.cancel_button_id).performClick();
		waitFor(() -> rows(list) == 0);
		List<Friend> friends = friendsOf(me);
		assertEquals(1, friends.size());
		assertEquals(cat.user.getName(), friends.get(0).getAccountName());
	}

	@Test
	public void aRefusedAnswerKeepsTheRequest() throws Exception {
		Who me = user("Me"), bob = user("Bob");
		post(bob, HttpUtils.API_FRIEND_ADD, "uid", me.id());
		as(me);
		ListView list = page(friendsTab(), R.id.button_4);
		// Accepted elsewhere meanwhile: the server no longer knows the request.
		post(me, HttpUtils.API_FRIEND_ADD, "uid", bob.id());
		row(list, 1).findViewById(R.id.ok_button_id).performClick();
		// The progress dialog closing marks the end of the refused answer; the row must still be
		// there afterwards.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, rows(list));
	}

	@Test
	public void backDuringAnAnswerCancelsItAndTheNextAnswerTakesItsOwnRow() throws Exception {
		Who me = user("Me"), bob = user("Bob"), cat = user("Cat");
		post(bob, HttpUtils.API_FRIEND_ADD, "uid", me.id());
		post(cat, HttpUtils.API_FRIEND_ADD, "uid", me.id());
		as(me);
		ListView list = page(friendsTab(), R.id.button_4);
		row(list, 1).findViewById(R.id.ok_button_id).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// Back pressed down and up on the progress dialog cancels the answer to cat's row 1.
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		progress.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Agreeing to bob in row 2 must remove bob's own row and not the cancelled one, so cat is
		// left.
		row(list, 2).findViewById(R.id.ok_button_id).performClick();
		waitFor(() -> rows(list) == 1);
		assertEquals(cat.user.getName(), ((TextView) row(list, 1).findViewById(R.id.user_name_id)).getText().toString());
	}

	@Test
	public void lettersGroupFriendsInOrderWithTheRestLast() throws Exception {
		// A bare Activity is enough as the adapter's context; this test makes no requests.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<Friend> friends = new ArrayList<Friend>();
		// From these inputs the adapter produces [A]0 AN1 [L]2 li3 LU4 [Z]5 ZHANG6 [ZA]7 9X8. The
		// lowercase "li" groups under L, and "9X" ends up last under its own section.
		for (String pinyin : new String[] { "ZHANG", "li", "9X", "AN", "LU" }) {
			Friend f = new Friend();
			f.setPinYin(pinyin);
			friends.add(f);
		}
		FriendAdapter adapter = new FriendAdapter(activity, friends);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			Friend f = (Friend) adapter.getItem(i);
			// Section rows (sort 1) print as [letter], and other rows print their pinyin with "*"
			// when they are the first of their section.
			order.append(f.getSort() == 1 ? "[" + f.getPinYin() + "]" : f.getPinYin() + (f.getSubFirst() ? "*" : "")).append(' ');
		}
		assertEquals("[A] AN* [L] li* LU [Z] ZHANG* [ZA] 9X* ", order.toString());
		// Position 7 is the [ZA] section, whose row must display "#" rather than its letters.
		assertEquals("#", ((TextView) adapter.getView(7, null, null).findViewById(R.id.meddle_id)).getText().toString());
	}

	/** Opens Friend_Search's menu entry and follows it to the screen it starts. */
	private static Activity search(int entry) throws Exception {
		// button_5 switches the pager to its fifth page, the menu that starts the search screens.
		Activity tab = friendsTab();
		tab.findViewById(R.id.button_5).performClick();
		ViewPager pager = (ViewPager) tab.findViewById(R.id.fragment_pager);
		final Fragment menu = ((FragmentPagerAdapter) pager.getAdapter()).getItem(4);
		// The fragment's view exists only once the pager has attached it, so the click must wait
		// for it.
		waitFor(() -> menu.getView() != null);
		menu.getView().findViewById(entry).performClick();
		return follow(tab);
	}

	private static ListView searchFor(final Activity result, String query) throws Exception {
		((EditText) result.findViewById(R.id.search_content)).setText(query);
		result.findViewById(R.id.search_id).performClick();
		final ListView list = (ListView) result.findViewById(R.id.listview);
		// The adapter is set only when the search answer arrives, which marks the list as loaded.
		waitFor(() -> list.getAdapter() != null);
		return list;
	}

	@Test
	public void searchByNameOpensThePersonAndIgnoresABlankQuery() throws Exception {
		// All ten users registered below share this prefix, because user() appends its own suffix;
		// kim is registered first.
		String tag = "Kim" + System.nanoTime() % 100000;
		Who kim = user(tag);
		for (int i = 0; i < 9; i++) user(tag);
		as(user("Me"));
		Activity result = search(R.id.layout_2);
		assertEquals(Friend_Result_Activity.class, result.getClass());
		((EditText) result.findViewById(R.id.search_content)).setText("   ");
		result.findViewById(R.id.search_id).performClick();
		// A query of spaces must not start a search, so the loading view stays GONE.
		assertEquals(View.GONE, result.findViewById(R.id.loading).getVisibility());
		ListView list = searchFor(result, tag);
		// All ten matches load in one list that starts at position 0 and has no header, and the
		// first row is kim.
		assertEquals(10, list.getCount());
		assertEquals(0, list.getFirstVisiblePosition());
		tapRow(list, 0);
		Activity page = opened(result, User_Activity.class);
		assertEquals(kim.id(), page.getIntent().getStringExtra("uid"));
	}

	@Test
	public void searchFromContactsByPhoneAndByNumber() throws Exception {
		// 139 followed by a value from 10000000 to 99999999 gives 11 digits; for example, a
		// remainder of 5 gives "13910000005".
		String phone = "139" + (10000000 + System.nanoTime() % 90000000);
		android.os.Bundle reg = args("name", "Pat" + phone.substring(7), "password", PASSWORD, "phone_number", phone, "gender", "0");
		// Pat registers with the phone number as the login, straight through the API.
		User pat = JsonUtils.createUserByJsonData(HttpUtils.httpPostRequestGetResponse(HttpUtils.API_REGISTER_USER, reg, phone, PASSWORD).getEntity().getContent());
		as(user("Me"));
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Pat");
		// The contact stores the number as "+86 139-…", so the contacts screen must still match it
		// to Pat despite the prefix and the separators.
		contact.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "+86 " + phone.substring(0, 3) + "-" + phone.substring(3));
		app().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
		String name = pat.getName() + " (" + pat.getLongNO() + ")";

		Activity contacts = search(R.id.layout_1);
		// The contacts screen hides the search zone and lists matches without a query.
		assertEquals(View.GONE, contacts.findViewById(R.id.search_zone_id).getVisibility());
		final ListView list = (ListView) contacts.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(name, ((TextView) row(list, 0).findViewById(R.id.name_id)).getText().toString());

		// layout_3 searches by phone and layout_4 by Pat's long number, and both must find Pat.
		ListView byPhone = searchFor(search(R.id.layout_3), phone);
		assertEquals(name, ((TextView) row(byPhone, 0).findViewById(R.id.name_id)).getText().toString());
		ListView byNumber = searchFor(search(R.id.layout_4), String.valueOf(pat.getLongNO()));
		assertEquals(name, ((TextView) row(byNumber, 0).findViewById(R.id.name_id)).getText().toString());
	}

	@Test
	public void nearbyPeopleOnEitherMapOpenTheirPage() throws Exception {
		Who ann = user("Ann");
		checkIn(ann, "Park Gate", "");
		as(user("Me"));
		for (boolean google : new boolean[] { true, false }) {
			// The flag chooses which map screen the menu entry starts, so both map implementations
			// are covered.
			app().setHasGoogleMap(google);
			final Activity map = search(R.id.layout_5);
			assertEquals(google ? Friend_Map_Activity.class : Friend_Map_Activity2.class, map.getClass());
			// Reflection is used because the map wrapper's class differs between the two
			// implementations; only the public field mMapView and its getOverlays are shared by
			// name.
			Object mapView = map.findViewById(R.id.map_wrapper_id).getClass().getField("mMapView").get(map.findViewById(R.id.map_wrapper_id));
			final List<?> overlays = (List<?>) mapView.getClass().getMethod("getOverlays").invoke(mapView);
			// The nearby people overlay is expected to be the last one added, and its items appear
			// only after loading.
			waitFor(() -> overlays.size() > 0 && overlays.get(overlays.size() - 1).getClass().getSimpleName().equals("UserOverlay"));
			Object overlay = overlays.get(overlays.size() - 1);
			Object item = null;
			for (int i = 0; i < (Integer) overlay.getClass().getMethod("size").invoke(overlay); i++) {
				Object it = overlay.getClass().getMethod("getItem", int.class).invoke(overlay, i);
				// Finds ann's item by user id among the overlay's items.
				if (((User) it.getClass().getMethod("getUser").invoke(it)).getID() == ann.user.getID()) item = it;
			}
			// setFocus is looked up by name because its parameter type differs per map library;
			// focusing ann's item must show the popup with her name.
			for (java.lang.reflect.Method m : overlay.getClass().getMethods()) {
				if (m.getName().equals("setFocus")) m.invoke(overlay, item);
			}
			View pop = map.findViewById(R.id.village_map_popview);
			assertEquals(View.VISIBLE, pop.getVisibility());
			assertEquals(ann.user.getName(), ((TextView) pop.findViewById(R.id.village_name_id)).getText().toString());
			pop.performClick();
			// Clicking the popup opens ann's page, with her id in the "uid" extra.
			Activity page = follow(map);
			assertEquals(ann.id(), page.getIntent().getStringExtra("uid"));
		}
	}
}
