/*
 * Host stand-in (not app code) for the phone's media provider. The platform calls it when an app
 * asks the camera for a picture in a file (Intent.migrateExtraStreamToClipData has MediaStore.scanFile
 * the output file): it answers with the file's own Uri. A picture inserted with its file path (_data)
 * gets a row Uri, as in a phone's media store, and a query for that Uri answers the path, as the
 * gallery's picks are read. Register with Robolectric.setupContentProvider(MediaScannerStandIn.class,
 * MediaStore.AUTHORITY); Host.setUp() does.
 */
package townhost;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaScannerStandIn extends ContentProvider {

	/** The file paths of the inserted pictures; row n's is at n - 1. */
	private final List<String> mFiles = new ArrayList<String>();

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		rows.addRow(new Object[] { mFiles.get((int) ContentUris.parseId(uri) - 1) });
		return rows;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mFiles.add(values.getAsString(MediaStore.MediaColumns.DATA));
		return ContentUris.withAppendedId(uri, mFiles.size());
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
