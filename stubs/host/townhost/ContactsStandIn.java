/*
 * Host stand-in (not app code) for the phone's contacts provider. It keeps the contacts inserted into
 * it: an insert with a display name and a phone number adds the number to the contact of that name (a
 * new contact when the name is new) and answers the contact's row Uri. It answers the two queries the
 * app makes: the contacts (_id, display_name, has_phone_number) and a contact's phone numbers (data1)
 * for the selection contact_id=N. Register with Robolectric.setupContentProvider(ContactsStandIn.class,
 * ContactsContract.AUTHORITY); Host.setUp() does.
 */
package townhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {

	/** The contacts' names; contact n's is at n - 1, and its numbers are at n - 1 in mNumbers. */
	private final List<String> mNames = new ArrayList<String>();
	private final List<List<String>> mNumbers = new ArrayList<List<String>>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Projection, sort and args are ignored here, and any Uri other than Contacts.CONTENT_URI
		// is read as a phone-number query whose selection must be exactly contact_id=N. The
		// platform's contacts provider honours the projection and evaluates the selection.
		if (uri.equals(Contacts.CONTENT_URI)) {
			MatrixCursor rows = new MatrixCursor(new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER });
			for (int i = 0; i < mNames.size(); i++) {
				rows.addRow(new Object[] { i + 1, mNames.get(i), mNumbers.get(i).isEmpty() ? "0" : "1" });
			}
			return rows;
		}
		MatrixCursor rows = new MatrixCursor(new String[] { Phone.NUMBER });
		int id = Integer.parseInt(selection.substring((Phone.CONTACT_ID + "=").length()));
		for (String number : mNumbers.get(id - 1)) {
			rows.addRow(new Object[] { number });
		}
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String name = values.getAsString(Contacts.DISPLAY_NAME);
		if (!mNames.contains(name)) {
			mNames.add(name);
			mNumbers.add(new ArrayList<String>());
		}
		int id = mNames.indexOf(name) + 1;
		String number = values.getAsString(Phone.NUMBER);
		if (number != null) mNumbers.get(id - 1).add(number);
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
