/*
 * Exercises what the village page's buttons and menus open: the nested category picker, the report
 * menu, the address correction form, the map and its route link, publishing and sharing, and the
 * event web page. Each test gets a fresh village, created 0.001 degrees north of a random spot by
 * a newly signed-up owner, with its Village_Activity already loaded. Child screens are driven by
 * hand: follow or started takes the started intent, and answer hands a finished child's result
 * back to its parent, so the calls must come in the order the screens were started.
 */
package com.l99.wwere.village;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.android.maps.ItemizedOverlay;
import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.village.Village_Map_Activity;
import com.l99.wwere.activity.village.Village_Map_Activity2;
import com.l99.wwere.activity.village.Village_Publish_Activity;
import com.l99.wwere.activity.village.Village_Web_Activity;
import com.l99.wwere.activity.zone.Zone_Create_Activity;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.map.MapViewWrapper;

import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static com.l99.wwere.village.VillageTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs V8–V12, Z4 and Z5: what the village page's buttons and menus lead to. */
public class VillageMenuTest extends WwereTestBase {

	/**
	 * The village made in setup, owned by the "Owner" user.
	 */
	private Village mVillage;
	/**
	 * The page of that village, loaded before each test.
	 */
	private Activity mPage;

	@Before
	public void aVillage() throws Exception {
		app().setLatLng(String.valueOf(-40 + Math.random() * 20), String.valueOf(60 + Math.random() * 20));
		signUp("Owner");
		mVillage = village("Harbour Inn", 0, 0.001);
		mPage = open(mVillage);
	}

	/**
	 * Taps the row whose category name matches, and fails with the name when no row does.
	 */
	private static void pick(Activity categories, String name) throws Exception {
		ListView list = (ListView) categories.findViewById(R.id.listview);
		// Position 0 is never searched, so the wait needs a second row before any category can
		// match.
		waitFor(() -> list.getAdapter().getCount() > 1);
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((com.l99.wwere.bussiness.bin.Categories) list.getAdapter().getItem(i)).getCatName())) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void changeCategoryThroughNestedPicker() throws Exception {
		assertEquals(View.VISIBLE, mPage.findViewById(R.id.village_cat_edit).getVisibility());
		click(mPage, R.id.icon_id);
		Activity top = follow(mPage);
		pick(top, "Food");
		Activity sub = follow(top);
		pick(sub, "Cafe");
		// Picking a subcategory finishes the sub list at once; the top list finishes only when it
		// receives that result.
		assertTrue(sub.isFinishing());
		assertTrue(answer(top, sub).isFinishing());
		answer(mPage, top);
		waitFor(() -> alert() != null);
		assertEquals(mPage.getString(R.string.success_village_cat), alertMessage());
		// The server now holds the category picked as Cafe, id 12.
		assertEquals(12, info(mVillage).getCatId());

		signUp("Stranger");
		// The edit icon shows only for the village's creator; a different user sees it gone.
		assertEquals(View.GONE, open(info(mVillage)).findViewById(R.id.village_cat_edit).getVisibility());
	}

	@Test
	public void reportTheVillage() throws Exception {
		// Report items 1 to 5 all end in the same wait_ok_modify_village notice, which is
		// dismissed before the next round.
		for (int item = 1; item <= 5; item++) {
			click(mPage, R.id.button_5);
			menu(item);
			waitFor(() -> alert() != null);
			assertEquals(mPage.getString(R.string.wait_ok_modify_village), alertMessage());
			alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	@Test
	public void correctTheAddress() throws Exception {
		click(mPage, R.id.button_5);
		menu(0);
		Intent modify = started(mPage, Zone_Create_Activity.class);
		// KEY_TYPE 1 opens the create form for an existing village, prefilled with its name.
		assertEquals(1, modify.getIntExtra(Zone_Create_Activity.KEY_TYPE, 0));
		Activity create = townhost.Host.start(modify);
		assertEquals("Harbour Inn", text(create, R.id.create_name_id));
		type(create, R.id.create_name_id, "Harbour Hotel");
		click(create, R.id.create_address_id);
		Activity address = follow(create);
		type(address, R.id.local_address_id, "Quay Road 1");
		click(address, R.id.button_confirm_id);
		answer(create, address);
		click(create, R.id.create_button_id);
		// The form closes through a delayed post, so the looper is idled on each poll.
		waitFor(() -> { later(); return create.isFinishing(); });
		assertEquals("Harbour Hotel", info(mVillage).getName());
		assertEquals("Quay Road 1", info(mVillage).getFullAddress());
		Activity again = open(mVillage);
		assertEquals("Harbour Hotel", text(again, R.id.name_id));
		assertEquals("Quay Road 1", text(again, R.id.address_id));
	}

	@Test
	public void villageOnTheMapAndRoute() throws Exception {
		// Both map screens are covered: Village_Map_Activity when Google Maps is present,
		// Village_Map_Activity2 otherwise.
		for (boolean google : new boolean[] { true, false }) {
			app().setHasGoogleMap(google);
			click(mPage, R.id.button_2);
			Activity map = townhost.Host.start(started(mPage, google ? Village_Map_Activity.class : Village_Map_Activity2.class));
			if (google) {
				MapViewWrapper wrapper = (MapViewWrapper) map.findViewById(R.id.map_wrapper_id);
				// The village marker is the last overlay on the map.
				ItemizedOverlay<?> marker = (ItemizedOverlay<?>) wrapper.mMapView.getOverlays().get(wrapper.mMapView.getOverlays().size() - 1);
				// Overlay points hold microdegrees: a latitude of 12.5 becomes 12500000.
				assertEquals((int) (Double.valueOf(mVillage.getLat()) * 1E6), marker.getItem(0).getPoint().getLatitudeE6());
			}
			click(map, R.id.btnGoto);
			Intent route = shadowOf(map).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, route.getAction());
			// The route is a VIEW intent whose data ends with daddr= followed by the village's own
			// lat and lng text.
			assertTrue(route.getDataString(), route.getDataString().endsWith("daddr=" + mVillage.getLat() + "," + mVillage.getLng()));
		}
	}

	@Test
	public void publishAndShareTheVillage() throws Exception {
		click(mPage, R.id.button_4);
		menu(0);
		Activity publish = townhost.Host.start(started(mPage, Village_Publish_Activity.class));
		type(publish, R.id.publish_content_id, "Nice sea view");
		click(publish, R.id.village_publish);
		waitFor(() -> { later(); return publish.isFinishing(); });
		// Publishing raises the village's reblog count from 0 to 1.
		assertEquals(1, info(mVillage).getReblogNumber());

		click(mPage, R.id.button_4);
		menu(1);
		// Item 1 shares by mail with the village name in the subject; item 2 shares by SMS with
		// the name in the body.
		Intent mail = shadowOf(mPage).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("Harbour Inn"));
		click(mPage, R.id.button_4);
		menu(2);
		Intent sms = shadowOf(mPage).getNextStartedActivity();
		assertEquals("smsto:", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("Harbour Inn"));
	}

	@Test
	public void eventPage() throws Exception {
		// The cat-0 village has no event link, while the cat-31 village below has one.
		assertEquals(View.GONE, mPage.findViewById(R.id.active_id).getVisibility());
		Activity page = open(village("Golden Hotel", 31, 0.002));
		click(page, R.id.active_id);
		Activity web = townhost.Host.start(started(page, Village_Web_Activity.class));
		String url = shadowOf((WebView) web.findViewById(R.id.web_id)).getLastLoadedUrl();
		// The event page is fetched over a real HTTP connection, so the server must answer at that
		// URL.
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, con.getResponseCode());
		// The \A delimiter matches only at the start of input, so next() returns the whole body.
		assertTrue(new Scanner(con.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("Golden Hotel"));
		click(web, R.id.button_3);
		// button_3 reloads the web view exactly once.
		assertEquals(1, shadowOf((WebView) web.findViewById(R.id.web_id)).getReloadInvocations());
	}
}
