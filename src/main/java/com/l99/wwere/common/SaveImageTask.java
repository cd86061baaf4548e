/*
 * Saves the image shown in a RemoteImageView to the app's save directory as a timestamped .jpg,
 * off the UI thread, with a progress dialog shown during the save. onPreExecute shows the dialog.
 * doInBackground copies the view's cached local file if it exists, and otherwise re-encodes the
 * displayed bitmap as JPEG. onPostExecute shows the result message, hides the dialog after a delay
 * and asks the media scanner to index the new file. The work uses the view given to the
 * constructor, not the execute() arguments.
 */
package com.l99.wwere.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;
import com.l99.wwere.common.widget.RemoteImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SaveImageTask extends AsyncTask<RemoteImageView, Void, String[]> {
	
	private Activity mContext;
	private RemoteImageView mRemoteImageView;
	private ProgressDialog mProgressDialog;
	
	public SaveImageTask(Activity context, ProgressDialog dialog, RemoteImageView view) {
		mContext = context;
		mProgressDialog = dialog;
		mRemoteImageView = view;
	}
	
	@Override
	protected void onPreExecute() {
		mProgressDialog.setMessage(mContext.getString(R.string.tip_save_image));
        mProgressDialog.show();
	}

	@Override
	protected String[] doInBackground(RemoteImageView... params) {
		String message = mContext.getString(R.string.tip_save_success);
    	
    	Date date = new Date();
		// kk gives the hour as 1–24, so an hour of midnight is written as 24; the name has
		// one-second resolution.
		SimpleDateFormat dateFormate = new SimpleDateFormat("yyyy-MM-dd kk.mm.ss");
		// The save path is joined directly to the name, so it must already end with a separator.
		String tar_filename = ((WwereApp)mContext.getApplication()).getSavePath()
			+ dateFormate.format(date) + ".jpg";
		
		String src_filename = mRemoteImageView.getLocalUrl();
		File src_file = new File(src_filename);
		File tar_file = new File(tar_filename);
		try {
			if (src_file.exists()) {
				copyFile(src_file, tar_file);
			}
			else {
				FileOutputStream bitmapWriter = new FileOutputStream(tar_file);
				Drawable drawable = mRemoteImageView.getDrawable();
				// Assumes a BitmapDrawable; any other drawable raises ClassCastException, which
				// the generic catch turns into the fail message.
				Bitmap myBitmap = ((BitmapDrawable) drawable).getBitmap();  
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapWriter);
				bitmapWriter.close();
			}
			tar_file.setReadOnly();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			message = mContext.getString(R.string.tip_save_fail);
		} catch (Exception e) {
			e.printStackTrace();
			message = mContext.getString(R.string.tip_save_fail);
		}
		// Index 0 is the message to show and index 1 the target path; both are returned even when
		// the save failed.
		return new String[] {message, tar_filename};
	}

	@Override
	protected void onPostExecute(String[] result) {
		mProgressDialog.setMessage(result[0]);
		// Posting through the view runs hide() on the UI thread after PROGRESS_DIALOG_KEEP ms, so
		// the result message stays readable.
		mRemoteImageView.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                mProgressDialog.hide();  
            }  
        } , WwereConstants.PROGRESS_DIALOG_KEEP);
		// The scan request is sent whether or not the save succeeded.
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(new File(result[1]));
		intent.setData(uri);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Does nothing when src is not a regular file, so no target is written but no exception is
	 * raised either.
	 */
	private void copyFile(File src, File tar) throws Exception {
		if (src.isFile()) {
			
			FileInputStream fis = new FileInputStream(src);
			FileOutputStream fos = new FileOutputStream(tar);
			BufferedInputStream bis = new BufferedInputStream(fis);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			int len = 0;
			byte[] bt = new byte[8192];
			while ((len = bis.read(bt)) != -1) {
				bos.write(bt, 0, len);
			}
			bis.close();
			bos.close();
		}
	}
}
