/*
 * A loading placeholder that the caller drives with onLoadStart, then either onLoadEnd or
 * onLoadError. During loading it shows the wait text and progress bar. When data arrives or an
 * error occurs, the whole view is hidden. When there is no data, it shows a no-data image and tip
 * in place of the progress indicators.
 */
package com.l99.wwere.common.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.l99.activitiy.R;

public class LoadingView extends LinearLayout {
	
	private TextView mWait;
	private ProgressBar mProBar;
	private ImageView mNoData;
	private TextView mNoDataTip;
	
	public LoadingView(Context context) {
		this(context, null);
	}
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View loading = inflater.inflate(R.layout.layout_loading, null);
        
        mWait = (TextView)loading.findViewById(R.id.wait_id);
        mProBar = (ProgressBar)loading.findViewById(R.id.probar_id);
        // The no-data image uses the layout's error_id view.
        mNoData = (ImageView)loading.findViewById(R.id.error_id);
        mNoDataTip = (TextView)loading.findViewById(R.id.error_tip_id);
        
        addView(loading, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void onLoadStart() {
		setVisibility(View.VISIBLE);
		mWait.setVisibility(View.VISIBLE);
		mProBar.setVisibility(View.VISIBLE);
		// The progress is set to full while loading and reset to 0 when loading ends without data.
		mProBar.setProgress(100);
		mNoData.setVisibility(View.INVISIBLE);
		mNoDataTip.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * nodata_text and nodata_image are resource ids; passing -1 keeps the text or image already
	 * set by the layout or by an earlier call.
	 */
	public void onLoadEnd(boolean hasdata, int nodata_text, int nodata_image) {
		if (hasdata) {
			setVisibility(View.GONE);
		}
		else {
			setVisibility(View.VISIBLE);
			mWait.setVisibility(View.INVISIBLE);
			mProBar.setVisibility(View.INVISIBLE);
			mProBar.setProgress(0);
			mNoData.setVisibility(View.VISIBLE);
			if (-1 != nodata_image) mNoData.setImageResource(nodata_image);
			mNoDataTip.setVisibility(View.VISIBLE);
			if (-1 != nodata_text) mNoDataTip.setText(nodata_text);
		}
	}
	
	public void onLoadError() {
		// An error hides the placeholder entirely, the same as a result with data.
		setVisibility(View.GONE);
	}
}
