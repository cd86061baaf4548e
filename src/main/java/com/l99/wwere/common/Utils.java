/*
 * Static helpers for streams, distance text, density conversion and bitmaps. resizeBitmapFromUri
 * resolves a content URI to a file path, resizeBitmapFromFile decodes that file at half size, and
 * resizeBitmap scales the result to 200×200 and rotates it.
 */
package com.l99.wwere.common;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import com.l99.activitiy.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.DecimalFormat;

public class Utils {


    
    /**
     * Target size and rotation that resizeBitmap applies; the rotation is applied after the scale.
     */
    public static final int RESIZE_WIDTH = 200;
    public static final int RESIZE_HEIGHT = 200;
    public static final int ROTATE_DEGRESS = 54;
	
	/**
	 * readLine strips line terminators and none are added back, so all lines run together. Errors
	 * are printed and swallowed, leaving the text read so far. The stream is closed in every case.
	 */
	public static String streamToString(InputStream is) {
		StringBuffer buffer = new StringBuffer();
        try {
        	
        	BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        	
            String line;
            while((line = reader.readLine()) != null) {
            	buffer.append(line);
            }
            
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
        	try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
        }
        return buffer.toString();
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed, and errors are
	 * printed and swallowed.
	 */
	public static void copyStream(InputStream is, OutputStream os) {
		try {
			
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for (int count = is.read(bytes, 0, buffer_size); 
					-1 != count; count = is.read(bytes, 0, buffer_size)) {
				os.write(bytes, 0, count);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static String formatDistance(Context context, Integer distance) {
		String strDistance;
		// Metres become kilometres from 1000 up: 1500 gives 1.5 and is shown as "1.5" plus the
		// kilometre string, while 999 is shown as "999" plus the metre string.
		float tmp = distance.floatValue() / 1000;
		if ( tmp >= 1 ) {
			DecimalFormat format = new DecimalFormat("##.##");
			strDistance = String.format("%s%s",format.format(tmp),context.getString(R.string.kilometer));
		} else {
			strDistance = String.format("%s%s", distance.toString(),context.getString(R.string.meter));
		}
		return strDistance;
	}
	
	public static int dip2px(Context context, float dipValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		// Adding 0.5 before truncating rounds non-negative values to the nearest pixel, e.g. 3 dip
		// at density 1.5 gives 4.5 + 0.5, which is 5 px.
		return (int) (dipValue * scale + 0.5f); 
	} 
	
	public static int px2dip(Context context, float pxValue) { 
		final float scale = context.getResources().getDisplayMetrics().density; 
		return (int) (pxValue / scale + 0.5f); 
	}
	
	public static String getRealPathFromURI(Activity context, Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// managedQuery ties the cursor to the activity's lifecycle. The result of moveToFirst is
		// not checked, so at least one row is assumed.
		Cursor cursor = context.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}
	
	public static Bitmap resizeBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// Each axis is scaled on its own, so the aspect ratio is lost: 400×100 gives factors 0.5
		// and 2.0. After rotation the bounding box of the output is larger than 200×200.
		float scaleWidth = ((float) RESIZE_WIDTH) / width;
		float scaleHeight = ((float) RESIZE_HEIGHT) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		matrix.postRotate(ROTATE_DEGRESS);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
	public static Bitmap resizeBitmapFromFile(Context context, String filename) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 decodes at half the width and half the height, so about a quarter of
		// the pixels.
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactory.decodeFile(filename, options);
		return resizeBitmap(bitmap);
	}
	
	public static Bitmap resizeBitmapFromUri(Context context, Uri uri) {
		String filename = getRealPathFromURI((Activity)context, uri);
		return resizeBitmapFromFile(context, filename);
	}
}
