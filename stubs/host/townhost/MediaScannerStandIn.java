package townhost;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * Host stand-in (not app code) for the phone's media provider, the one call the platform makes
 * when an app asks the camera for a picture in a file: Intent.migrateExtraStreamToClipData has
 * MediaStore.scanFile the output file. This scanner knows no media store and answers with the
 * file's own Uri. Register with Robolectric.setupContentProvider(MediaScannerStandIn.class,
 * MediaStore.AUTHORITY); Host.setUp() does.
 */
public class MediaScannerStandIn extends ContentProvider {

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
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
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
