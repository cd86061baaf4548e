/*
 * Shows a vote web page for the local id passed in the launching Intent, inside a WebView with
 * back, forward and refresh buttons. onCreate loads the page and installs a WebViewClient that
 * keeps every link inside this WebView. After each page finishes, that client dims the back or
 * forward button when the WebView's history allows no move that way. onClick drives the same
 * WebView history from the three buttons.
 */
package com.l99.wwere.activity.village;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.l99.activitiy.R;
import com.l99.wwere.activity.base.BaseActivity;

public class Village_Web_Activity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private ImageButton goBackButton, goForwardButton, refreshButton;
	private String localId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_village_web);

		webView = (WebView) findViewById(R.id.web_id);
		goBackButton = (ImageButton) findViewById(R.id.button_1);
		goForwardButton = (ImageButton) findViewById(R.id.button_2);
		refreshButton = (ImageButton) findViewById(R.id.button_3);

		// getExtras() must be non-null here; if "local_id" is absent, getString returns null and
		// string concatenation puts the text "null" into the URL.
		localId = getIntent().getExtras().getString("local_id");
		String url = "http://www.sample.example/wwere_golden_hotelVote.action?localId=" + localId;
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in the same view and returning true keeps navigation inside
				// this WebView rather than leaving it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 根据页面内容，设置buttons状态
				Drawable back = getResources().getDrawable(R.drawable.button_back);
				Drawable forward = getResources().getDrawable(R.drawable.button_forward);
				// Alpha runs from 0 to 255: 255 draws the button fully opaque, while 150 dims it
				// to show there is no page to move to.
				if (webView.canGoBack()) {
					back.setAlpha(255); // 根据网页状态，调整button状态。
					goBackButton.setBackgroundDrawable(back);
				} else {
					back.setAlpha(150);
					goBackButton.setBackgroundDrawable(back);
				}
				if (webView.canGoForward()) {
					forward.setAlpha(255);
					goForwardButton.setBackgroundDrawable(forward);
				} else {
					forward.setAlpha(150);
					goForwardButton.setBackgroundDrawable(forward);
				}
			}
		});

		goBackButton.setOnClickListener(this);
		goForwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_1:
			// The history checks make a tap on a dimmed button do nothing.
			if (webView.canGoBack())
				webView.goBack();
			break;
		case R.id.button_2:
			if (webView.canGoForward())
				webView.goForward();
			break;
		case R.id.button_3:
			webView.reload();
			break;
		}
	}
}
