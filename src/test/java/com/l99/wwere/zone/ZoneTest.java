/*
 * Exercises the nearby-villages screen on both map families under Robolectric, against the server
 * the app talks to. Each test signs up, moves the app to a random position and creates villages
 * through the HTTP API at known distances north before zone() builds the main ActivityGroup, whose
 * current tab is the screen under test. A village made after that appears only after the refresh
 * click the test makes. Reader helpers (names, text, markers, opened) turn the list, map overlay,
 * popup and cover flow into strings and counts that waitFor polls, while pickMode, selectCategory
 * and fix drive the screen and the location listeners.
 */
package com.l99.wwere.zone;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.activity.zone.Zone_Activity;
import com.l99.wwere.activity.zone.Zone_Activity2;
import com.l99.wwere.app.CellArientate;
import com.l99.wwere.bussiness.JsonUtils;
import com.l99.wwere.bussiness.bin.Categories;
import com.l99.wwere.bussiness.bin.Village;
import com.l99.wwere.bussiness.trans.HttpUtils;
import com.l99.wwere.common.widget.CoverFlow;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.List;
import java.util.function.IntFunction;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job Z1 (nearby villages) on both map families, and the rules it rests on. */
public class ZoneTest extends WwereTestBase {

	@Before
	public void atARandomPlace() throws Exception {
		// village() signs its posts with the stored user name and password, so signing up has to
		// come first.
		signUp("Zoner");
		randomPlace();
	}

	/** A position far from other tests' villages (the server's "nearby" is 50 km). */
	static void randomPlace() {
		// Latitude is drawn from -60 to 60 and longitude from -180 to 180, as strings because
		// setLatLng takes strings; for example, draws of 0.25 and 0.75 give -30 and 90. The ±60
		// bound leaves room for the 3.001-degree northward village in aNewFixReloadsTheOpenList.
		app().setLatLng(String.valueOf(-60 + Math.random() * 120), String.valueOf(-180 + Math.random() * 360));
	}

	/** Creates a village north of the user through the server's API. */
	static Village village(String name, int cat, double north) throws Exception {
		Bundle b = new Bundle();
		b.putString("local_name", name);
		b.putString("full_address", name + " Road 1");
		b.putString("cat_id", String.valueOf(cat));
		// Only latitude moves, so the village lies due north. One degree is about 111.2 km on a
		// 6371 km Earth, so north = 0.001 is about 111 m and 0.002 about 222 m.
		b.putString("lat", String.valueOf(Double.valueOf(app().getLat()) + north));
		b.putString("lng", app().getLng());
		// The server's JSON reply is parsed into the Village returned to the caller.
		return JsonUtils.createVillageByJsonData(HttpUtils.httpPostRequest(HttpUtils.API_VILLAGE_CREATE, b,
				app().getUserName(), app().getPassWord()));
	}

	/** The check-in tab of the main screen, which shows the map family that WwereApp reports. */
	static Activity zone(boolean google) {
		// The family is set before the group is built because the tab class is already fixed right
		// after setup: Zone_Activity for Google maps, Zone_Activity2 otherwise.
		app().setHasGoogleMap(google);
		ActivityGroup index = Robolectric.buildActivity(Index_Activity.class).setup().get();
		Activity zone = index.getLocalActivityManager().getCurrentActivity();
		assertEquals(google ? Zone_Activity.class : Zone_Activity2.class, zone.getClass());
		return zone;
	}

	static String text(View root, int id) {
		// A missing view or one that is not a TextView fails with an exception rather than an
		// assertion message.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The names the list shows, nearest first. */
	static String names(Activity zone) {
		ListView list = (ListView) zone.findViewById(R.id.listview);
		StringBuilder s = new StringBuilder();
		// Adapter positions put header rows first and footer rows last, so only the positions
		// between them are villages. The tests' use of position 2 for the second village shows one
		// header row ahead of them.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Every name ends with ';', so an empty list gives "" and two villages give "Noodle
			// Bar;Station Inn;".
			s.append(((Village) list.getAdapter().getItem(i)).getName()).append(';');
		}
		return s.toString();
	}

	static void pickMode(Activity zone, int mode) {
		zone.findViewById(R.id.mode).performClick();
		zone.findViewById(mode).performClick();
		// Idling two seconds of main-looper time runs the work the two clicks posted before the
		// caller reads the new mode.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** The villages on the map's village overlay; focuses the first when asked, as a tap does. */
	static int markers(Activity zone, boolean google, boolean focusFirst) {
		View w = zone.findViewById(R.id.map_wrapper_id);
		List<?> overlays = google ? ((com.l99.wwere.map.MapViewWrapper) w).mMapView.getOverlays()
				: ((com.l99.wwere.map2.MapViewWrapper) w).mMapView.getOverlays();
		// Returns on the first village overlay of either family. With none present, -1 never
		// equals the counts the tests wait for, so waitFor keeps polling.
		for (Object o : overlays) {
			if (o instanceof com.l99.wwere.map.overlay.VillageOverlay) {
				com.l99.wwere.map.overlay.VillageOverlay v = (com.l99.wwere.map.overlay.VillageOverlay) o;
				// getItem(0) throws on an empty overlay, so focusFirst is passed only where a
				// marker is expected; setting the focus reaches the overlay's focus listener as a
				// tap would.
				if (focusFirst) v.setFocus(v.getItem(0));
				return shown(v::getItem);
			}
			if (o instanceof com.l99.wwere.map2.overlay.VillageOverlay) {
				com.l99.wwere.map2.overlay.VillageOverlay v = (com.l99.wwere.map2.overlay.VillageOverlay) o;
				if (focusFirst) v.setFocus(v.getItem(0));
				return shown(v::getItem);
			}
		}
		return -1;
	}

	/** How many items an overlay holds since its last populate(), as the map draws them. */
	static int shown(IntFunction<?> item) {
		// Probes 0, 1, 2 … until getItem throws IndexOutOfBoundsException: with two items,
		// apply(2) throws and 2 is returned. This counts what populate() last read, and any other
		// exception escapes.
		int n = 0;
		try {
			for (;; n++) {
				item.apply(n);
			}
		} catch (IndexOutOfBoundsException e) {
			return n;
		}
	}

	static void selectCategory(Gallery gallery, int cat) {
		int pos = 0;
		// A linear search with no end check, so the category id must be in the adapter.
		while (((Categories) gallery.getAdapter().getItem(pos)).getCatID() != cat) {
			pos++;
		}
		gallery.setSelection(pos);
	}

	/** The village that the zone screen opened last, in Village_Activity. */
	static String opened(Activity zone) {
		// Each call takes the next start off the shadow's queue. A screen that started nothing
		// gives null here and a NullPointerException.
		Intent intent = shadowOf(zone).getNextStartedActivityForResult().intent;
		assertEquals(Village_Activity.class.getName(), intent.getComponent().getClassName());
		return ((Village) intent.getSerializableExtra(Village_Activity.KEY_VILLAGE)).getName();
	}

	@Test
	public void nearbyVillagesGoogle() throws Exception {
		nearbyVillages(true);
	}

	@Test
	public void nearbyVillagesMapAbc() throws Exception {
		nearbyVillages(false);
	}

	private void nearbyVillages(boolean google) throws Exception {
		// About 111 m and 222 m away, so nearest-first order puts the bar first.
		village("Noodle Bar", 11, 0.001);
		village("Station Inn", 31, 0.002);
		final Activity zone = zone(google);
		waitFor(() -> names(zone).equals("Noodle Bar;Station Inn;"));
		final ListView list = (ListView) zone.findViewById(R.id.listview);
		// Position 2 is the inn after the header row. 0.002 degrees is about 222.4 m, shown
		// rounded as "222m".
		assertEquals("222m", text(list.getAdapter().getView(2, null, list), R.id.village_distance_id));
		// The bottom bar shows the nearest village's address, which village() built as its name
		// plus " Road 1".
		waitFor(() -> text(zone, R.id.bottom_id).equals("Noodle Bar Road 1"));
		list.performItemClick(list.getChildAt(2), 2, list.getAdapter().getItemId(2));
		assertEquals("Station Inn", opened(zone));

		// the category strip: Travel shows only the inn, on the list and on the map
		final Gallery gallery = (Gallery) zone.findViewById(R.id.category_id);
		waitFor(() -> gallery.getAdapter() != null);
		// Id 0 is selected while both villages are listed, so 0 stands for all categories.
		assertEquals(0, ((Categories) gallery.getSelectedItem()).getCatID());
		selectCategory(gallery, 3);
		waitFor(() -> names(zone).equals("Station Inn;"));
		assertEquals("Travel", text(zone, R.id.fragment_title_content));
		pickMode(zone, R.id.mode_map);
		assertEquals(View.VISIBLE, zone.findViewById(R.id.map_wrapper_id).getVisibility());
		assertEquals(1, markers(zone, google, true));
		View pop = zone.findViewById(R.id.village_map_popview);
		assertEquals(View.VISIBLE, pop.getVisibility());
		assertEquals("Station Inn", text(pop, R.id.village_name_id));
		pop.performClick();
		assertEquals("Station Inn", opened(zone));
		// a category with no villages leaves no markers on the map
		selectCategory(gallery, 5);
		// The reload is asynchronous, so the marker count is polled until it reaches 0.
		waitFor(() -> markers(zone, google, false) == 0);

		// back to all, a village made meanwhile comes with refresh, the 3D cover flow opens one
		zone.findViewById(R.id.village_item_return).performClick();
		waitFor(() -> markers(zone, google, false) == 2);
		// 0.0005 degrees is about 56 m, nearer than both others, so after the refresh it heads the
		// list.
		village("Late Cafe", 12, 0.0005);
		pickMode(zone, R.id.mode_list);
		zone.findViewById(R.id.wait_id).performClick();
		waitFor(() -> names(zone).equals("Late Cafe;Noodle Bar;Station Inn;"));
		pickMode(zone, R.id.mode_3d);
		CoverFlow flow = (CoverFlow) zone.findViewById(R.id.coverflow);
		assertEquals(View.VISIBLE, flow.getVisibility());
		assertEquals(View.INVISIBLE, zone.findViewById(R.id.container_list).getVisibility());
		int sel = flow.getSelectedItemPosition();
		// The flow stands on the nearest village, Late Cafe, so the item after it is Noodle Bar.
		flow.performItemClick(flow.getSelectedView(), sel + 1, flow.getAdapter().getItemId(sel + 1));
		assertEquals("Noodle Bar", opened(zone));
	}

	@Test
	public void likeFlagsLandOnTheOpenedVillage() throws Exception {
		village("Noodle Bar", 11, 0.001);
		village("Station Inn", 31, 0.002);
		// The two villages are made once and serve both families. Each pass builds a new screen
		// and waits for its first load.
		for (boolean google : new boolean[] { true, false }) {
			final Activity zone = zone(google);
			waitFor(() -> names(zone).equals("Noodle Bar;Station Inn;"));
			// the inn is opened from the list while the cover flow stands on the noodle bar
			ListView list = (ListView) zone.findViewById(R.id.listview);
			list.performItemClick(null, 2, list.getAdapter().getItemId(2));
			Intent page = shadowOf(zone).getNextStartedActivityForResult().intent;
			// receiveResult pairs the result with the request code of that start and delivers it
			// to the zone screen.
			shadowOf(zone).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("like_flags", new int[] { 1 }));
			CoverFlow flow = (CoverFlow) zone.findViewById(R.id.coverflow);
			int sel = flow.getSelectedItemPosition();
			// The bar at sel keeps 0 likes and the inn at sel + 1 gets 1, so the flags land on the
			// opened village, not on the flow's selection.
			assertEquals(0, ((Village) flow.getAdapter().getItem(sel)).getLikeNumber());
			assertEquals(1, ((Village) flow.getAdapter().getItem(sel + 1)).getLikeNumber());
			assertEquals("1", text(flow.getAdapter().getView(sel + 1, null, flow), R.id.village_like_count_id));
		}
	}

	@Test
	public void aNewFixReloadsTheOpenList() throws Exception {
		village("Noodle Bar", 11, 0.001);
		// 3.001 degrees is about 334 km, beyond the 50 km nearby radius, so only the bar is listed
		// at first.
		village("Hill Hut", 11, 3.001);
		final Activity zone = zone(true);
		waitFor(() -> names(zone).equals("Noodle Bar;"));
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Three degrees north, the hut is 0.001 degrees (about 111 m) away and the bar 2.999
		// degrees (about 333 km) away, so the open list should reload with only the hut.
		fix(manager, Double.valueOf(app().getLat()) + 3, Double.valueOf(app().getLng()), 0);
		waitFor(() -> names(zone).equals("Hill Hut;"));
		waitFor(() -> text(zone, R.id.bottom_id).equals("Hill Hut Road 1"));
	}

	@Test
	public void aFixAtZeroZeroIsNotTakenAsThePosition() throws Exception {
		LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		fix(manager, 1.5, 2.5, 180);
		assertEquals("1.5", app().getLat());
		// a later (0, 0) fix means no position: the cell-tower lookup runs instead (it finds no tower here)
		fix(manager, 0, 0, 120);
		assertEquals("1.5", app().getLat());
		assertEquals("2.5", app().getLng());
		// with a tower, the lookup service's position for it is taken (the server replacement's rule for
		// 460/01, area 4, cell 2); the (0, 0) fix is old enough for the fresh cell fix to win
		TelephonyManager phone = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4, 2);
		shadowOf(phone).setCellLocation(cell);
		shadowOf(phone).setNetworkOperator("46001");
		fix(manager, 1.5, 2.5, 90);
		fix(manager, 0, 0, 60);
		assertEquals("40.061", app().getLat());
		assertEquals("-159.915", app().getLng());
		// a network code of three digits (310/260) is sent whole
		shadowOf(phone).setNetworkOperator("310260");
		// The lookup is called directly, with no fix. "310260" is country code 310 followed by
		// network code 260.
		Location tower = new CellArientate(app()).getCellLocation();
		assertEquals(-48.126, tower.getLatitude(), 1e-9);
		assertEquals(-7.066, tower.getLongitude(), 1e-9);
	}

	@Test
	public void aFailedCategoryLoadIsTriedAgainLaterAndNotOnceTheScreenIsGone() throws Exception {
		for (boolean google : new boolean[] { true, false }) {
			app().setHasGoogleMap(google);
			app().setLoginUser(null, "wrong-password", null);
			// Clearing the log restarts the request count for each map family.
			ShadowLog.clear();
			ActivityController<Index_Activity> index = Robolectric.buildActivity(Index_Activity.class).setup();
			Gallery gallery = (Gallery) index.get().getLocalActivityManager().getCurrentActivity().findViewById(R.id.category_id);
			waitFor(() -> categoryLoads() > 0);
			quiet();
			// Half a second with no second request shows that the retry is not immediate.
			assertEquals(1, categoryLoads());
			app().setLoginUser(null, PASSWORD, null);
			// A minute of looper time lets the delayed retry run with the right password, and that
			// second request fills the gallery.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			waitFor(() -> gallery.getAdapter() != null);
			assertEquals(2, categoryLoads());

			app().setLoginUser(null, "wrong-password", null);
			index = Robolectric.buildActivity(Index_Activity.class).setup();
			waitFor(() -> categoryLoads() > 2);
			quiet();
			index.destroy();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			quiet();
			// The screen destroyed with its retry pending sends nothing more: the count stays at
			// 3.
			assertEquals(3, categoryLoads());
			// The right password is put back so the next pass starts with it.
			app().setLoginUser(null, PASSWORD, null);
		}
	}

	/** The category requests sent so far. */
	private static int categoryLoads() {
		int n = 0;
		// Counts only entries logged since the last ShadowLog.clear(), under this tag, whose
		// message is exactly the categories API string.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpGetRequest")) {
			if (HttpUtils.API_VILLAGE_CATEGORIES.equals(item.msg)) n++;
		}
		return n;
	}

	/** Lets the main looper and the background work run for half a second. */
	private static void quiet() throws Exception {
		long end = System.currentTimeMillis() + 500;
		// The condition holds only once 500 ms on the clock have passed, so waitFor keeps running
		// the main looper until then.
		waitFor(() -> System.currentTimeMillis() > end);
	}

	/** A GPS fix taken the given seconds ago, handed to the app's location listeners. */
	private static void fix(LocationManager manager, double lat, double lng, int secondsAgo) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// 1000L makes the product a long.
		fix.setTime(System.currentTimeMillis() - secondsAgo * 1000L);
		// the clock by which the location manager spaces its deliveries (seconds since boot)
		fix.setElapsedRealtimeNanos(TimeUnit.SECONDS.toNanos(600 - secondsAgo));
		shadowOf(manager).simulateLocation(fix);
		// Runs the listener callbacks that the simulated location posted, so the app's position is
		// updated by the time fix() returns.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
