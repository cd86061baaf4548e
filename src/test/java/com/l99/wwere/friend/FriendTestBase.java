/*
 * Creates the server data for the friend and Me tab tests by calling HttpUtils with each user's
 * login and the shared PASSWORD, and provides the helpers that switch a pager page and reach or
 * tap its list rows. Every request Bundle carries the fixed LAT and LNG, and setPosition puts the
 * app at the same point before each test, so villages created here are at the app's own position.
 */
package com.l99.wwere.friend;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.HttpUtils;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the friend and user-page tests: users, friendships, villages and check-ins made through
 * the server replacement's HTTP API, and small helpers to reach a pager page's list.
 */
public abstract class FriendTestBase extends WwereTestBase {

	/**
	 * One fixed position shared by the app and by every request from args.
	 */
	protected static final String LAT = "39.9042", LNG = "116.4074";

	/** A registered user with the name it logs in with. */
	protected static class Who {
		/**
		 * The login returned by app().getUserName() after signUp, used as the HTTP user name with
		 * PASSWORD.
		 */
		public String login;
		public User user;

		public String id() {
			return String.valueOf(user.getID());
		}
	}

	@Before
	public void setPosition() {
		app().setLatLng(LAT, LNG);
	}

	/** Registers a user with a unique name that starts with the given one. */
	protected static Who user(String name) throws Exception {
		Who w = new Who();
		// nanoTime % 100000 appends up to five digits, for example "Ann" becomes "Ann4217", so
		// names differ between runs on the same server but still start with the given text.
		w.user = signUp(name + System.nanoTime() % 100000);
		// Read right after signUp, which leaves the new user as the app's login.
		w.login = app().getUserName();
		return w;
	}

	/** Makes the app logged in as w. */
	protected static void as(Who w) {
		app().setLoginUser(w.login, PASSWORD, w.user);
	}

	protected static Bundle args(String... kv) {
		Bundle b = new Bundle();
		b.putString("lat", LAT);
		b.putString("lng", LNG);
		// The arguments alternate key and value; an odd count throws at the last key. A later key
		// overrides an earlier one, including "lat" and "lng".
		for (int i = 0; i < kv.length; i += 2) {
			b.putString(kv[i], kv[i + 1]);
		}
		return b;
	}

	protected static int post(Who w, String url, String... kv) throws Exception {
		// Returns the HTTP status code; no caller in these tests checks it.
		return HttpUtils.httpPostCode(url, args(kv), w.login, PASSWORD);
	}

	/** a asks b to be friends and b agrees (by asking back). */
	protected static void befriend(Who a, Who b) throws Exception {
		post(a, HttpUtils.API_FRIEND_ADD, "uid", b.id());
		// The second request acts as agreement, as requestsAreAgreedToOrIgnored also shows.
		post(b, HttpUtils.API_FRIEND_ADD, "uid", a.id());
	}

	/** w creates a village at the test position and checks in there with a shout. */
	protected static Village checkIn(Who w, String place, String shout) throws Exception {
		// The village is parsed from the create response so that its local id can be used for the
		// check-in.
		Village v = JsonUtils.createVillageByJsonData(HttpUtils.httpPostRequestGetResponse(HttpUtils.API_VILLAGE_CREATE,
				args("local_name", place, "full_address", place + " Street"), w.login, PASSWORD).getEntity().getContent());
		post(w, HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(v.getLocalId()), "source", "test", "shout", shout);
		return v;
	}

	/** The list of the pager page that the tab button shows, once it has rows. */
	protected static ListView page(Activity activity, int button) throws Exception {
		return page(activity, activity.findViewById(button));
	}

	protected static ListView page(Activity activity, View button) throws Exception {
		button.performClick();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.fragment_pager);
		// The page is whatever the pager shows after the click. The wait needs at least one row,
		// so a page that stays empty makes waitFor give up; empty states are checked elsewhere
		// without this helper.
		final Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
		waitFor(() -> page.getView() != null && rows(list(page)) > 0);
		return list(page);
	}

	private static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.listview);
	}

	/** Rows of a list, not counting its header. */
	protected static int rows(ListView list) {
		// For example, a count of 3 with one header gives 2.
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** The row shown at the list position (header included). */
	protected static View row(ListView list, int position) {
		// getChildAt counts only attached views, so the index is shifted by the first visible
		// position; a row scrolled out of view gives null.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps the row at the list position as the list does. */
	protected static void tapRow(ListView list, int position) {
		// The view, position and adapter id are passed as a real tap passes them, so the item
		// listener sees the same arguments.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	/** Opens the user's page from a screen, as the app's lists do. */
	protected static Activity userPage(User user) throws Exception {
		// A bare activity is the launching screen; follow returns the User_Activity it starts.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		User_Activity.gotoUser_Activity(from, null, user);
		return follow(from);
	}
}
