/*
 * Shows one of three HTML about pages from the app's assets in a WebView, with three logo buttons
 * that switch between them. The asset folder is chosen once in onCreate from the app's language,
 * and every later page load reuses that folder name.
 */
package com.l99.wwere.activity.profile;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;

import com.l99.activitiy.R;
import com.l99.wwere.app.WwereApp;

import java.io.IOException;

public class Profile_About_Activity extends Activity implements OnClickListener {
	private WebView mWebView;
	private ImageView mBtnWwere;
	private ImageView mBtnDove;
	private ImageView mBtnL99;
	/**
	 * Asset subfolder used in every about-page URL. It is set once in onCreate to either the app
	 * language or "en".
	 */
	private String mLanguages;
	
	private WwereApp app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		app = (WwereApp) getApplication();
		
		AssetManager am = getAssets();
		String[] arrLanguages = null;
		try {
			// Lists the asset folder named after the language. An IOException leaves the array
			// null, which the fallback below treats the same as an empty folder.
			arrLanguages = am.list(app.getLanguages());
		} catch (IOException e) {			
			e.printStackTrace();
		}
		
		// fall back to English when there are no assets for the current language
		if (arrLanguages == null || arrLanguages.length == 0)
		    mLanguages = "en";
		else 
		    mLanguages = app.getLanguages();
		
		setContentView(R.layout.layout_profile_about);	    
		    
		mWebView = (WebView)findViewById(R.id.web_id);
		mBtnWwere = (ImageView)findViewById(R.id.wwere_id);
		mBtnDove = (ImageView)findViewById(R.id.doveBox_id);
		mBtnL99 = (ImageView)findViewById(R.id.l99_id);
		
		// Shows the wwere page at start, but no button gets the highlight background until one is
		// clicked.
		mWebView.loadUrl(String.format("file:///android_asset/%s/wwere_about.html", mLanguages));
		mBtnWwere.setOnClickListener(this);
		mBtnDove.setOnClickListener(this);
		mBtnL99.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wwere_id:
			// Each case highlights the clicked logo and clears the other two, so exactly one logo
			// is marked after any click.
			mBtnWwere.setBackgroundResource(R.drawable.logo_choose);
			mBtnDove.setBackgroundDrawable(null);
			mBtnL99.setBackgroundDrawable(null);
			mWebView.loadUrl(String.format("file:///android_asset/%s/wwere_about.html", mLanguages));
			break;
		case R.id.doveBox_id:
			mBtnWwere.setBackgroundDrawable(null);
			mBtnDove.setBackgroundResource(R.drawable.logo_choose);
			mBtnL99.setBackgroundDrawable(null);
			mWebView.loadUrl(String.format("file:///android_asset/%s/dovebox_about.html", mLanguages));
			break;
		case R.id.l99_id:
			mBtnWwere.setBackgroundDrawable(null);
			mBtnDove.setBackgroundDrawable(null);
			mBtnL99.setBackgroundResource(R.drawable.logo_choose);
			mWebView.loadUrl(String.format("file:///android_asset/%s/l99_about.html", mLanguages));
			break;
			
		default:
			break;
		}
	}
}
