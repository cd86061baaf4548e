/*
 * loadImage decodes the cache file when it exists. Otherwise queue shows the placeholder and hands
 * the URL to a shared pool of three threads, where download writes the file and decodes it, and
 * the bitmap is posted back to the main thread. mRemoteURI is the state that ties these steps
 * together: the worker keeps its own copy, and the posted result is compared with the field before
 * it is shown.
 */
package com.l99.wwere.common.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.l99.wwere.app.WwereApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An ImageView that shows an image from a URL. Images are kept in a file cache under
 * WwereApp.getCachePath(), one file per URL; a cached image shows at once, any other is fetched in
 * the background while the placeholder shows (queue()). Adapters recycle these views, so a
 * download that finishes after the view was given another URL is cached but not shown.
 */
public class RemoteImageView extends ImageView {

	private static final String TAG = "RemoteImageView";

	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * One pool serves every instance: at most three downloads run at once and the rest wait in its
	 * queue, and daemon threads do not keep the process alive.
	 */
	private static final ExecutorService sLoader = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	private String mRemoteURI;

	/**
	 * What the view showed when it was built (the layout's src, if any): the plain placeholder.
	 */
	private Drawable mDefaultDrawable;

	public RemoteImageView(Context context) {
		super(context);
		// Read before any image is set, so it is whatever the layout gave, or null when it gave
		// none.
		mDefaultDrawable = getDrawable();
	}

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDefaultDrawable = getDrawable();
	}

	public RemoteImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDefaultDrawable = getDrawable();
	}

	/**
	 * Every caller passes null: the cache file always follows the remote URL.
	 */
	public void setLocalURI(String local) {
	}

	/**
	 * Only stores the URL; loadImage must be called afterwards for anything to show.
	 */
	public void setRemoteURI(String url) {
		mRemoteURI = url;
	}

	/**
	 * The cache file that holds (or will hold) the current image. It may not exist yet.
	 */
	public String getLocalUrl() {
		return cacheDir() + cacheName(mRemoteURI);
	}

	/**
	 * Shows the cached image, or the placeholder while the image downloads.
	 */
	public void loadImage() {
		File file = new File(getLocalUrl());
		if (file.isFile()) {
			// Decoded on the calling thread at full size.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				setImageBitmap(bitmap);
				return;
			}
			// Not an image: fetch it again.
			file.delete();
		}
		queue();
	}

	/**
	 * Shows the placeholder and starts the download of the current URL, if there is one.
	 * Subclasses set their own placeholder after calling this.
	 */
	protected void queue() {
		// The placeholder replaces whatever a recycled view showed for its previous URL.
		setImageDrawable(mDefaultDrawable);
		final String url = mRemoteURI;
		if (url == null || url.length() == 0) {
			return;
		}
		// Computed here and handed to the worker, which then needs no access to the view.
		final String path = getLocalUrl();
		sLoader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url, new File(path));
				if (bitmap == null) {
					return;
				}
				// Views may be changed only on the main thread, so the bitmap is posted there.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The view may have been handed another image meanwhile.
						if (url.equals(mRemoteURI)) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches url into file and decodes it. Returns null when the download or the decoding fails;
	 * a file that does not decode is deleted, here or by the next loadImage().
	 */
	private static Bitmap download(String url, File file) {
		HttpURLConnection con = null;
		try {
			// A file that is already present, for example one written for another view with the
			// same URL, is decoded without fetching.
			if (!file.isFile()) {
				con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(CONNECT_TIMEOUT);
				con.setReadTimeout(READ_TIMEOUT);
				// Any status other than 200 ends here, with nothing written.
				if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.w(TAG, String.format("%s: HTTP %d", url, con.getResponseCode()));
					return null;
				}
				File dir = file.getParentFile();
				// The cache directory is created on first use.
				if (dir != null && !dir.exists()) {
					dir.mkdirs();
				}
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
						out.write(buffer, 0, n);
					}
				} finally {
					// Both streams are closed even when the copy fails; the exception then reaches
					// the catch below.
					out.close();
					in.close();
				}
			}
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap == null) {
				file.delete();
			}
			return bitmap;
		} catch (Exception e) {
			Log.w(TAG, url, e);
			return null;
		} finally {
			if (con != null) {
				// Released whether the fetch succeeded or failed.
				con.disconnect();
			}
		}
	}

	private String cacheDir() {
		return ((WwereApp) getContext().getApplicationContext()).getCachePath();
	}

	/**
	 * The cache file name for a URL: the hex MD5 of the URL, so every URL has its own file.
	 */
	private static String cacheName(String url) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((url == null ? "" : url).getBytes("UTF-8"));
			// BigInteger drops leading zero bytes, and %032x pads back to 32 hex digits, so a
			// digest starting with byte 0x0a gives a name starting with "0a".
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			// every platform has MD5 and UTF-8
			throw new IllegalStateException(e);
		}
	}
}
