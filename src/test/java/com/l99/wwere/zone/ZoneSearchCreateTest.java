/*
 * Tests the zone screens: searching villages by text, creating a village through its address and
 * category forms, and the prompt shown when no location provider is on. A signed-up user stands at
 * a random place from ZoneTest, whose helpers also make villages and open the zone screen in its
 * Google or other map form. Child screens are built by hand from the intents their parents
 * started, and each result is passed back under the request code that parent used, so the screens
 * chain together as they would on a device.
 */
package com.l99.wwere.zone;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.l99.activitiy.R;
import com.l99.wwere.WwereTestBase;
import com.l99.wwere.activity.activitygroup.Index_Activity;
import com.l99.wwere.activity.village.Village_Activity;
import com.l99.wwere.activity.village.Village_Categories_Activity;
import com.l99.wwere.activity.zone.WwereSearchSuggestionProvider;
import com.l99.wwere.activity.zone.Zone_Address_Activity;
import com.l99.wwere.activity.zone.Zone_Create_Activity;
import com.l99.wwere.activity.zone.Zone_Search_Activity;
import com.l99.wwere.bussiness.bin.Categories;
import com.l99.wwere.bussiness.bin.Village;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs Z2 (search), Z3 (create) and Z7 (no location provider). */
public class ZoneSearchCreateTest extends WwereTestBase {

	@Before
	public void atARandomPlace() throws Exception {
		signUp("Maker");
		ZoneTest.randomPlace();
	}

	/**
	 * Each start-for-result is also queued as a plain start, so both queues are drained to keep
	 * them aligned; the for-result entry is kept for its request code.
	 */
	static ShadowActivity.IntentForResult next(Activity from, Class<?> type) {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.intent.getComponent().getClassName());
		return next;
	}

	@Test
	public void searchVillages() throws Exception {
		ZoneTest.village("Harbour Fish Market", 22, 0.01);
		ZoneTest.village("Fishermen Pier", 33, 0.02);
		ZoneTest.village("Quiet Library", 23, 0.03);
		Activity zone = ZoneTest.zone(true);
		zone.findViewById(R.id.search).performClick();

		// The search screen is built the way the system starts it, from an ACTION_SEARCH intent
		// that carries the query.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "fish");
		final Activity found = Robolectric.buildActivity(Zone_Search_Activity.class, search).setup().get();
		final ListView list = (ListView) found.findViewById(R.id.listview);
		// Only the two names containing "fish", in either case, are listed; Quiet Library is left
		// out.
		waitFor(() -> ZoneTest.names(found).equals("Harbour Fish Market;Fishermen Pier;"));
		assertEquals(found.getString(R.string.grid_create_village2), text(found, R.id.village_guide_id));
		// Position 2 holds the second result, so position 0 is not a result row.
		list.performItemClick(null, 2, list.getAdapter().getItemId(2));
		assertEquals("Fishermen Pier", ((Village) next(found, Village_Activity.class).intent
				.getSerializableExtra(Village_Activity.KEY_VILLAGE)).getName());

		// The query has been saved as a recent suggestion.
		assertEquals("fish;", recent());

		((View) found.findViewById(R.id.village_guide_id).getParent()).performClick();
		// Tapping the guide's row offers to create the village that was not found.
		assertEquals(Zone_Create_Activity.class.getName(), shadowOf(found).getNextStartedActivity().getComponent().getClassName());

		// the recent queries go when the main screen closes (here by logging out)
		app().setIsLogout(2);
		Activity index = Robolectric.buildActivity(Index_Activity.class).setup().get();
		index.finish();
		// Closing the main screen asks for confirmation first, and the recent list is empty only
		// once that is confirmed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> index.isFinishing());
		assertEquals("", recent());
	}

	/** The recent search queries, as the search UI's suggestions list them. */
	private static String recent() {
		// Each row's first text column is followed by ';', so one saved query reads "fish;" and
		// none reads "".
		Cursor c = app().getContentResolver().query(Uri.parse("content://" + WwereSearchSuggestionProvider.AUTHORITY
				+ "/search_suggest_query"), null, null, new String[] { "" }, null);
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1))).append(';');
		}
		return s.toString();
	}

	@Test
	public void createVillage() throws Exception {
		ZoneTest.village("Old Mill", 41, 0.0001);
		Activity zone = ZoneTest.zone(false);
		zone.findViewById(R.id.village_item_add).performClick();
		final Activity create = follow(zone);

		// the address form comes prefilled by reverse geocoding (the nearest known place)
		final ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		// The prefilled address arrives later, so the form is reopened on each poll until the
		// intent carries it; next() drains every try so the tries do not pile up.
		waitFor(() -> {
			create.findViewById(R.id.create_address_id).performClick();
			opened[0] = next(create, Zone_Address_Activity.class);
			return "Old Mill Road 1".equals(opened[0].intent.getStringExtra("full_address"));
		});
		ShadowActivity.IntentForResult toAddress = opened[0];
		Activity address = Robolectric.buildActivity(Zone_Address_Activity.class, toAddress.intent).setup().get();
		((EditText) address.findViewById(R.id.local_address_id)).setText("2 Mill Lane");
		((EditText) address.findViewById(R.id.local_street_id)).setText("Mill Lane");
		address.findViewById(R.id.button_confirm_id).performClick();
		// The address screen's result is handed to the create form by hand, under the request code
		// the form started it with.
		shadowOf(create).callOnActivityResult(toAddress.requestCode, shadowOf(address).getResultCode(), shadowOf(address).getResultIntent());

		// the category, two levels down: Food → Cafe
		create.findViewById(R.id.categoriesId).performClick();
		ShadowActivity.IntentForResult toCats = next(create, Village_Categories_Activity.class);
		Activity top = Robolectric.buildActivity(Village_Categories_Activity.class, toCats.intent).setup().get();
		pick(top, "Food");
		ShadowActivity.IntentForResult toSub = next(top, Village_Categories_Activity.class);
		Activity sub = Robolectric.buildActivity(Village_Categories_Activity.class, toSub.intent).setup().get();
		pick(sub, "Cafe");
		assertTrue(sub.isFinishing());
		// The sub list's result closes the top list, whose own result then sets Cafe on the form.
		shadowOf(top).callOnActivityResult(toSub.requestCode, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		assertTrue(top.isFinishing());
		shadowOf(create).callOnActivityResult(toCats.requestCode, shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
		assertEquals("Cafe", text(create, R.id.cat_content_id));

		create.findViewById(R.id.create_button_id).performClick();
		// An empty name is refused with error_village_name before anything is sent.
		assertEquals(create.getString(R.string.error_village_name), alertMessage());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		((EditText) create.findViewById(R.id.create_name_id)).setText("Mill Cafe");
		create.findViewById(R.id.create_button_id).performClick();
		waitFor(() -> shadowOf(create).peekNextStartedActivity() != null);
		// A created village opens its own page, so its fields are checked on the intent sent
		// there.
		Village made = (Village) shadowOf(create).getNextStartedActivity().getSerializableExtra(Village_Activity.KEY_VILLAGE);
		assertEquals("Mill Cafe", made.getName());
		assertEquals("2 Mill Lane", made.getFullAddress());
		assertEquals("Mill Lane", made.getStreetCross());
		// Cafe's category id is 12, the same as in the picker test of the village menu.
		assertEquals(12, made.getCatId());
		assertTrue(create.isFinishing());
	}

	/** Clicks the category of that name in a category list. */
	private static void pick(final Activity cats, String name) throws Exception {
		final ListView list = (ListView) cats.findViewById(R.id.listview);
		// Header rows are skipped, so the wait needs at least one row beyond them.
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			if (name.equals(((Categories) list.getAdapter().getItem(i)).getCatName())) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no category " + name);
	}

	@Test
	public void noLocationProviderOffersTheSettings() throws Exception {
		LocationManager location = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// With location off, both map forms show no_gps; confirming opens the system location
		// settings while the zone screen stays open.
		shadowOf(location).setLocationEnabled(false);
		for (boolean google : new boolean[] { true, false }) {
			Activity zone = ZoneTest.zone(google);
			assertEquals(zone.getString(R.string.no_gps), alertMessage());
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			waitFor(() -> shadowOf(zone).peekNextStartedActivity() != null);
			assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(zone).getNextStartedActivity().getAction());
			assertTrue(!zone.isFinishing());
		}
	}
}
