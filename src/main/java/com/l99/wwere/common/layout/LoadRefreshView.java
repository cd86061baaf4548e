/*
 * A LinearLayout that inflates a row holding a label, a progress bar and an error image, and
 * switches it among start, end and error states. The progress bar is set invisible in all three
 * states. The label changes per state, and the error image is visible only after onLoadError.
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

public class LoadRefreshView extends LinearLayout {

	private TextView mWait;
	private ProgressBar mProBar;
	private ImageView mError;
	
	public LoadRefreshView(Context context) {
		this(context, null);
	}
	
	public LoadRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated without a parent and then added with MATCH_PARENT params, so it
        // fills this view.
        View refresh = inflater.inflate(R.layout.layout_load_refresh, null);
        
        mWait = (TextView)refresh.findViewById(R.id.wait_id);
        mProBar = (ProgressBar)refresh.findViewById(R.id.probar_id);
        mError = (ImageView)refresh.findViewById(R.id.error_id);
        
        addView(refresh, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
	
	public void onLoadStart() {
		mWait.setText(R.string.ref_wait);
		mProBar.setVisibility(View.INVISIBLE);
		mError.setVisibility(View.INVISIBLE);
	}
	
	public void onLoadEnd() {
		mWait.setText(R.string.ref_click);
		mProBar.setVisibility(View.INVISIBLE);
		// The progress is reset to zero so a later state does not show a stale value.
		mProBar.setProgress(0);
		mError.setVisibility(View.INVISIBLE);
	}
	
	public void onLoadError() {
		mWait.setText(R.string.ref_error);
		mProBar.setVisibility(View.INVISIBLE);
		mProBar.setProgress(0);
		mError.setVisibility(View.VISIBLE);
	}
}
