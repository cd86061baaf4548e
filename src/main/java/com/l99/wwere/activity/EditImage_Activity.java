/*
 * Lets the user turn an image by quarter turns and then either save it or cancel. The image is
 * loaded at half size from the path in the intent. Each turn runs in an EditImageTask that builds
 * a new rotated bitmap and then makes it the current mBitmap, so each turn adds to the ones before
 * it. Confirm writes whatever mBitmap holds at that moment to a JPEG in the app cache and returns
 * that file's path. Cancel returns RESULT_CANCELED with no extras.
 */
package com.l99.wwere.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class EditImage_Activity extends BaseActivity implements View.OnClickListener, DialogInterface.OnKeyListener {
	/**
	 * The same extra key carries the input path in the launching intent and the saved path in the
	 * result intent.
	 */
	public static final String KEY_IMAGE = "image_path";
	/**
	 * This is the current image. It is replaced after every rotation, and it is the bitmap written
	 * out on confirm.
	 */
	private Bitmap mBitmap;
	/**
	 * Every rotation task reuses this one matrix. It is reset before each use, so turns build up
	 * in the bitmap and not in the matrix.
	 */
	private Matrix mMatrix = new Matrix();
	private ImageView mImageView;
	/**
	 * Holds the latest rotation task so the back-key handler can cancel it while it runs.
	 */
	private EditImageTask mEidtImageTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.title_edit_image));
		Intent intent = getIntent();
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// A sample size of 2 keeps every other pixel in each dimension, so a 3000x2000 file
		// decodes to 1500x1000, a quarter of the memory.
		opts.inSampleSize = 2;
		mBitmap = BitmapFactory.decodeFile(
				intent.getStringExtra(EditImage_Activity.KEY_IMAGE), opts);
		setContentView(R.layout.layout_image_edit);
		mImageView = (ImageView) findViewById(R.id.imageview);
		mImageView.setImageBitmap(mBitmap);
		findViewById(R.id.button_cancel).setOnClickListener(this);
		findViewById(R.id.button_left).setOnClickListener(this);
		findViewById(R.id.button_right).setOnClickListener(this);
		findViewById(R.id.button_confirm).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancel: {
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
			break;
		case R.id.button_confirm: {
			// The file name is fixed, so each confirm overwrites the previous temp image.
			String strCaptureFilePath = app.getCachePath() + "temp.jpg";

			File file = new File(strCaptureFilePath);

			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(
						new FileOutputStream(file));
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				bos.flush();
				// The stream is closed before the result is set, so the file is complete before
				// the caller can read the path.
				bos.close();
				Intent intent = new Intent();
				intent.putExtra(KEY_IMAGE, strCaptureFilePath);
				setResult(RESULT_OK, intent);
				finish();
			} catch (Exception e) {
				e.printStackTrace();
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
			break;
		case R.id.button_left: {
			// Android's Matrix rotates clockwise on screen for positive degrees, so -90 turns the
			// image left and 90 turns it right.
			mEidtImageTask = new EditImageTask(-90);
			mEidtImageTask.execute(mBitmap);
		}

			break;
		case R.id.button_right: {
			mEidtImageTask = new EditImageTask(90);
			mEidtImageTask.execute(mBitmap);
		}
			break;
		}
		
	}
   
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean bRet = true;
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			if (mEidtImageTask != null) {
				if (AsyncTask.Status.RUNNING == mEidtImageTask.getStatus()) {
					mEidtImageTask.cancel(true);
				}
			}
			mProgressDialog.hide();
		} else {
			bRet = false;
		}
		return bRet;
	}

	private class EditImageTask extends AsyncTask<Bitmap, Void, Bitmap> {
		private int mRotateDegree;

		public EditImageTask(int degree) {
			mRotateDegree = degree;
		}

		@Override
		protected void onPreExecute() {
			mProgressDialog.show();
		}

		@Override
		protected Bitmap doInBackground(Bitmap... params) {
			// These are the unrotated dimensions. With a quarter-turn matrix, createBitmap swaps
			// them, so 1500x1000 becomes 1000x1500.
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			mMatrix.reset();
			// 设置旋转角度
			mMatrix.postRotate(mRotateDegree);
			// 生成旋转后的图片
			return Bitmap.createBitmap(mBitmap, 0, 0, width, height,
					mMatrix, true);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			mProgressDialog.hide();
			mImageView.setImageBitmap(result);
			// The old bitmap is recycled only after the view has been given the new one, so the
			// view never draws a recycled bitmap.
			mBitmap.recycle();
			mBitmap = null;
			mBitmap = result;
		}
	}
}
