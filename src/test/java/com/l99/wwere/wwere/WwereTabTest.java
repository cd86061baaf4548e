/*
 * Tests the Wwere tab, a pager of public activity lists (check-ins, likes, mayors, creators,
 * medals) plus a tops page, and the screens their rows open. Data is made on the server as named
 * users through FriendTestBase helpers, and then the tab is built fresh so that it loads that
 * data. page picks a pager page by its button, and row, tapRow and opened read and follow list
 * rows. Several checks hand a row a view that showed a different kind of entry, to prove each
 * field is reset when a row view is reused.
 */
package com.l99.wwere.wwere;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.shout.Shout_View_Activity;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.activity.user.User_MedalPager_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.activity.wwere.Wwere_Activity;
import com.l99.wwere.activity.wwere.Wwere_Tops_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.friend.FriendTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;


import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs W1–W6: the "Wwere" tab (Wwere_Activity's pager) and the ranking lists. */
public class WwereTabTest extends FriendTestBase {

	/** Back on `next`; its result goes to `from`, which started it for a result. */
	public static void back(Activity from, Activity next) {
		// Back sets the result, and the parent receives it through receiveResult, matched on
		// next's own intent.
		next.onBackPressed();
		shadowOf(from).receiveResult(next.getIntent(), shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
	}

	/** The main screen (Index_Activity) after a tap on the given bottom tab: that tab's activity. */
	public static Activity mainTab(int index) {
		// setup() brings the tab host up; clicking the radio button switches the local activity,
		// which is then returned.
		ActivityGroup main = Robolectric.buildActivity(Index_Activity.class).setup().get();
		((RadioGroup) main.findViewById(R.id.bottomMenu)).getChildAt(index).performClick();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The view of the pager page now shown. */
	public static View current(Activity tab) {
		ViewPager pager = (ViewPager) tab.findViewById(R.id.fragment_pager);
		// Null until the page's fragment has made its view, which is why callers wait on it.
		return ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	static String rowText(ListView list, int position, int id) {
		return rowText(row(list, position), id);
	}

	static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A village w creates with a name and no address. */
	static Village bareVillage(Who w) throws Exception {
		// Only a name is sent, so the village has no address, which is the case the reused-row
		// checks need.
		return JsonUtils.createVillageByJsonData(HttpUtils.httpPostRequestGetResponse(HttpUtils.API_VILLAGE_CREATE,
				args("local_name", "Bare Field"), w.login, PASSWORD).getEntity().getContent());
	}

	/** w likes the medal that w's first check-in unlocked (the first of w's medals). */
	public static void likeFirstMedal(Who w) throws Exception {
		// The first entry of w's medal list is the one that gets liked.
		String id = String.valueOf(JsonUtils.createMedalsByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_BADGE_USER,
				args("uid", w.id()), true, w.login, PASSWORD)).get(0).getID());
		post(w, HttpUtils.API_LIKE, "target_id", id, "target_type", "141");
	}

	@Test
	public void latestCheckInOpensItsShout() throws Exception {
		Who ann = user("Ann");
		// Ann checks in at the bare village without a shout, then at Lake Cafe with one; Bob
		// checks in there last with "Hi", so his check-in sits in row 1.
		post(ann, HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(bareVillage(ann).getLocalId()), "source", "test");
		Village v = checkIn(ann, "Lake Cafe", "Hello lake");
		post(user("Bob"), HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(v.getLocalId()), "source", "test", "shout", "Hi");
		Activity tab = mainTab(0);
		assertEquals(Wwere_Activity.class, tab.getClass());
		ListView list = page(tab, R.id.button_1);
		assertEquals("@Lake Cafe", rowText(list, 1, R.id.user_local_name_id));
		// the mayor's check-in bears the mark; her row recycled for Bob's check-in does not
		View mayors = row(list, 2);
		assertEquals(View.VISIBLE, mayors.findViewById(R.id.user_head_id).getVisibility());
		// Handing the mayor's row view to position 1 checks that the mark is hidden again and not
		// left over.
		assertEquals(View.GONE, list.getAdapter().getView(1, mayors, list).findViewById(R.id.user_head_id).getVisibility());
		// a row that showed a shout, recycled for a check-in with no shout at a village with no address
		assertEquals("", rowText(list.getAdapter().getView(3, list.getAdapter().getView(2, null, list), list), R.id.user_local_address_id));
		tapRow(list, 1);
		assertEquals("Hi", text(opened(tab, Shout_View_Activity.class), R.id.content_id));
	}

	@Test
	public void publicLikesOpenTheVillageOrTheMedalAndTakeBackItsFlag() throws Exception {
		Who ann = user("Ann");
		post(ann, HttpUtils.API_LIKE, "target_id", String.valueOf(bareVillage(ann).getLocalId()), "target_type", "140");
		Village v = checkIn(ann, "Rose Garden", "roses");
		// Likes go on the bare village, then Rose Garden, then Ann's first medal, so rows 1 to 3
		// hold the medal, Rose Garden and the bare village.
		post(ann, HttpUtils.API_LIKE, "target_id", String.valueOf(v.getLocalId()), "target_type", "140");
		likeFirstMedal(ann);
		Activity tab = Robolectric.buildActivity(Wwere_Activity.class).setup().get();
		ListView list = page(tab, R.id.button_2);
		// a row that showed an address, recycled for a like of a village with none
		assertEquals("", rowText(list.getAdapter().getView(3, list.getAdapter().getView(2, null, list), list), R.id.local_address_id));

		tapRow(list, 2);
		Village opened = (Village) opened(tab, Village_Activity.class).getIntent().getSerializableExtra(Village_Activity.KEY_VILLAGE);
		assertEquals("Rose Garden", opened.getName());

		tapRow(list, 1);
		Activity pager = opened(tab, User_MedalPager_Activity.class);
		ImageButton like = (ImageButton) pager.findViewById(R.id.like_button);
		// The tag holds 1 while the medal is liked and 0 once the like is taken back.
		assertEquals(1, like.getTag());
		like.performClick();
		waitFor(() -> Integer.valueOf(0).equals(like.getTag()));
		// After going back, reopening the same row must show the taken-back state, so the list has
		// kept the change.
		back(tab, pager);
		tapRow(list, 1);
		assertEquals(0, ((ImageButton) opened(tab, User_MedalPager_Activity.class).findViewById(R.id.like_button)).getTag());
	}

	@Test
	public void newMayorCreatorAndMedalRowsOpenTheUser() throws Exception {
		Who ann = user("Ann");
		checkIn(ann, "Old Mill", "grain");
		Activity tab = Robolectric.buildActivity(Wwere_Activity.class).setup().get();
		// The pages of buttons 3 to 5 each list Ann's entry from her one check-in in row 1, and
		// that row opens her user page.
		for (int button : new int[] { R.id.button_3, R.id.button_4, R.id.button_5 }) {
			ListView list = page(tab, button);
			// The button of the page now shown is drawn in white.
			assertEquals(Color.WHITE, ((Button) tab.findViewById(button)).getCurrentTextColor());
			tapRow(list, 1);
			assertEquals(ann.id(), opened(tab, User_Activity.class).getIntent().getStringExtra("uid"));
		}
		ListView mayors = page(tab, R.id.button_3);
		assertEquals(tab.getString(R.string.wwere_mayor_address, "Old Mill"), rowText(mayors, 1, R.id.address_id));
	}

	@Test
	public void topsShowMyRanksAndOpenVillagesAndUsers() throws Exception {
		Who ann = user("Ann");
		checkIn(ann, "Clock Tower", "tick");
		Activity tab = Robolectric.buildActivity(Wwere_Activity.class).setup().get();
		tab.findViewById(R.id.button_6).performClick();
		// The rank header appears only after the ranking data arrives.
		waitFor(() -> tab.findViewById(R.id.user_top) != null);
		assertEquals(ann.user.getName(), text(tab, R.id.user_name));
		// tip_tops is filled with the user's area rank, then the total rank.
		assertEquals(tab.getString(R.string.tip_tops, ann.user.getAreaRank(), ann.user.getTotalRank()), text(tab, R.id.user_top));

		int[] entries = { R.id.top_village_hot, R.id.top_village_new, R.id.top_user_gdp };
		for (int i = 0; i < 3; i++) {
			tab.findViewById(entries[i]).performClick();
			Activity tops = opened(tab, Wwere_Tops_Activity.class);
			ListView list = (ListView) tops.findViewById(R.id.listview);
			waitFor(() -> rows(list) > 0);
			String name = rowText(list, 1, R.id.name_id);
			tapRow(list, 1);
			Intent target = follow(tops).getIntent();
			// The first two entries list villages and open Village_Activity; the third lists users
			// and opens a user page by its "name" extra.
			assertEquals(name, i < 2 ? ((Village) target.getSerializableExtra(Village_Activity.KEY_VILLAGE)).getName()
					: target.getStringExtra("name"));
		}
	}

	@Test
	public void aFailedLoadHidesTheLoadingViewAndTheRefreshHeaderRetries() throws Exception {
		Who ann = user("Ann");
		checkIn(ann, "Pier", "waves");
		// With the wrong password every list load fails.
		app().setLoginUser(null, "wrong-password", null);
		Activity tab = Robolectric.buildActivity(Wwere_Activity.class).setup().get();
		// current(tab) is null until the fragment has a view, so both conditions are waited for.
		waitFor(() -> current(tab) != null && current(tab).findViewById(R.id.loading).getVisibility() == View.GONE);
		ListView list = (ListView) current(tab).findViewById(R.id.listview);
		// With no entries, position 0 still holds the header with the refresh text.
		assertEquals(0, rows(list));
		View header = row(list, 0);
		TextView refresh = (TextView) header.findViewById(R.id.wait_id);

		refresh.performClick();
		// A failed retry shows ref_error and the error mark; restoring the password and tapping
		// again fills the list and resets the text to ref_click.
		waitFor(() -> refresh.getText().toString().equals(tab.getString(R.string.ref_error)));
		assertEquals(View.VISIBLE, header.findViewById(R.id.error_id).getVisibility());

		app().setLoginUser(null, PASSWORD, null);
		refresh.performClick();
		waitFor(() -> rows(list) > 0);
		assertEquals(tab.getString(R.string.ref_click), refresh.getText().toString());
	}
}
