/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled, under a
 * title bar that shows the "title" extra; tapping the back area finishes the activity.
 */
package com.jalrebex.metstrhd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * @ClassName: WebActivity
 * @Description: 显示网页，extras: url 网页地址，title 标题
 */
public class WebActivity extends Activity {

	private LinearLayout backLinear;
	private TextView showTitle;
	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showweb);
		backLinear = (LinearLayout) findViewById(R.id.backLinear);
		showTitle = (TextView) findViewById(R.id.showTitle);
		webView = (WebView) findViewById(R.id.webView);

		// A missing "title" extra gives null, which setText shows as empty text.
		showTitle.setText(getIntent().getStringExtra("title"));
		backLinear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Links open inside this page rather than in a browser.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});
		// Loading starts only after the client is installed, so links on the first page already
		// stay in this WebView.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

}
