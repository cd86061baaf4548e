/*
 * Tests the village page itself (its counts, likes, mayor, creator and visitors, and loading
 * across a pause) and supplies the static helpers the other village tests import. The helpers call
 * the server through HttpUtils as the logged-in user from app(), so signUp must come first, and
 * every later signUp changes whom the requests act for. open builds Village_Activity as a list row
 * would and waits for its details; started, answer and menu then walk the screens the page starts,
 * in the order they were started.
 */
package com.l99.wwere.village;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.user.User_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.User;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.HttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs V1, V2, V7 and V13: the village page, its like button, its visitors, mayor and creator. */
public class VillageTest extends WwereTestBase {

	@Before
	public void somewhere() {
		// A random spot per test, as in the other village tests, so villages left by other tests
		// seldom fall near.
		app().setLatLng(String.valueOf(-40 + Math.random() * 20), String.valueOf(60 + Math.random() * 20));
	}

	/**
	 * Reads the varargs as key, value pairs: args("uid", "7") gives a Bundle with uid = "7". An
	 * odd count fails on the missing value.
	 */
	static Bundle args(String... kv) {
		Bundle b = new Bundle();
		for (int i = 0; i < kv.length; i += 2) b.putString(kv[i], kv[i + 1]);
		return b;
	}

	/** A POST to the server replacement as the logged-in user. */
	static InputStream post(String url, String... kv) throws Exception {
		return HttpUtils.httpPostRequest(url, args(kv), app().getUserName(), app().getPassWord());
	}

	/** A village created by the logged-in user, north of the user's position by the given degrees. */
	static Village village(String name, int cat, double north) throws Exception {
		// The latitude is the user's plus north (at −30 with 0.001 it is about −29.999), and the
		// longitude stays the user's.
		return JsonUtils.createVillageByJsonData(post(HttpUtils.API_VILLAGE_CREATE, "local_name", name,
				"full_address", name + " Street 5", "cat_id", String.valueOf(cat), "lng", app().getLng(),
				"lat", String.valueOf(Double.valueOf(app().getLat()) + north)));
	}

	/** The village as the server now tells the logged-in user. */
	static Village info(Village v) throws Exception {
		// Asked afresh on each call, so it reflects likes, photos and category changes made since
		// v was created.
		return JsonUtils.createVillageByJsonData(HttpUtils.httpGetRequest(HttpUtils.API_VILLAGE_INFO,
				args("local_id", String.valueOf(v.getLocalId()), "lat", app().getLat(), "lng", app().getLng()), true,
				app().getUserName(), app().getPassWord()));
	}

	/** Village_Activity as a list row opens it, once the village's details have come. */
	static Activity open(Village v) throws Exception {
		Bundle b = new Bundle();
		b.putSerializable(Village_Activity.KEY_VILLAGE, v);
		// setup() takes the activity through create, start and resume; the wait then lets the
		// village details load.
		final Activity page = Robolectric.buildActivity(Village_Activity.class, new Intent().putExtras(b)).setup().get();
		waitFor(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
		return page;
	}

	/** Lets delayed posts (a screen closing after its message) run. */
	static void later() {
		// Moves the main looper's clock on by two seconds, running anything posted with a delay up
		// to that point.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The extras of the activity the given one started last. */
	static Intent started(Activity from, Class<?> type) throws Exception {
		// The start can come after the page's own work finishes, so the queue is polled rather
		// than read at once.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		// Taking the intent off the queue means the next call sees the following start.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Hands the finished child's result to the activity that started it for a result. */
	static Activity answer(Activity from, Activity child) {
		// Uses the request code of the oldest pending start-for-result, so results must be handed
		// back in the order the children were started.
		int request = shadowOf(from).getNextStartedActivityForResult().requestCode;
		shadowOf(from).callOnActivityResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		return from;
	}

	static void menu(int item) {
		// Clicks the item at that index in the list of the newest dialog.
		shadowOf(alert()).clickOnItem(item);
	}

	@Test
	public void villagePageLikesVisitorsMayorAndCreator() throws Exception {
		User founder = signUp("Founder");
		Village v = village("Tea House", 12, 0.001);
		// Founder checks in with a shout and Guest below without one, so the page must count one
		// shout, no photos and two visitors.
		post(HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(v.getLocalId()), "shout", "Good tea");
		User guest = signUp("Guest");
		post(HttpUtils.API_VILLAGE_CHECK, "local_id", String.valueOf(v.getLocalId()));

		Activity page = open(v);
		assertEquals("Tea House", text(page, R.id.name_id));
		assertEquals("Tea House Street 5", text(page, R.id.address_id));
		assertEquals(page.getString(R.string.button_village_shout, 1), text(page, R.id.shout_button));
		assertEquals(page.getString(R.string.button_village_photo, 0), text(page, R.id.gallery_button));
		assertEquals(page.getString(R.string.button_village_user, 2), text(page, R.id.user_button));
		assertEquals("Founder", text(page, R.id.captain_name_id));
		// Founder fills both the captain and the king slot.
		assertEquals("Founder", text(page, R.id.king_name_id));
		// no picture of his own: the placeholder stands in
		assertNotNull(((ImageView) page.findViewById(R.id.captain_avatar_id)).getDrawable());

		// The like button toggles: one tap likes (1), the second tap takes it back (0), and the
		// server count follows each time.
		click(page, R.id.button_1);
		waitFor(() -> text(page, R.id.like_num_id).equals("1"));
		assertEquals(1, info(v).getLikeNumber());
		click(page, R.id.button_1);
		waitFor(() -> text(page, R.id.like_num_id).equals("0"));
		assertEquals(0, info(v).getLikeNumber());

		click(page, R.id.captainId);
		assertEquals(String.valueOf(founder.getID()), started(page, User_Activity.class).getStringExtra("uid"));
		click(page, R.id.kingId);
		assertEquals(String.valueOf(founder.getID()), started(page, User_Activity.class).getStringExtra("uid"));

		click(page, R.id.user_button);
		Activity visitors = follow(page);
		ListView list = (ListView) visitors.findViewById(R.id.listview);
		// Three rows for two visitors, with Guest at row 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		assertEquals(String.valueOf(guest.getID()), started(visitors, User_Activity.class).getStringExtra("uid"));
	}

	@Test
	public void leftWhileLoadingThePageStillComesWhenTheUserIsBack() throws Exception {
		signUp("Founder");
		Village v = village("Bakery", 12, 0.001);
		Bundle b = new Bundle();
		b.putSerializable(Village_Activity.KEY_VILLAGE, v);
		ActivityController<Village_Activity> controller = Robolectric.buildActivity(Village_Activity.class, new Intent().putExtras(b)).setup();
		// Pausing and resuming before the details arrive must not lose them: the page still
		// finishes loading and the like button works.
		controller.pause().resume();
		Activity page = controller.get();
		waitFor(() -> page.findViewById(R.id.loading).getVisibility() == View.GONE);
		click(page, R.id.button_1);
		waitFor(() -> text(page, R.id.like_num_id).equals("1"));
	}
}
