/*
 * Loads a web page into a WebView behind a loading GIF, and hides the GIF once the WebView reports
 * that the page has finished. The intent's int extra "type" picks the page. Only 1 sets a title
 * and loads a URL; any other value, including a missing extra (default 0), loads nothing.
 */
package com.evroren.www.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.evroren.share.ShareConstant;
import com.evroren.www.R;
import com.evroren.www.util.CalligraphyApplication;
import com.evroren.www.util.HttpUtil;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * A web page of the About screen; "type" 1 is the vendor's website. A loading GIF shows until
 * the page has loaded.
 */
public class SettingWebActivity extends Activity {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_web_activity);
		// Registered here and removed again in onDestroy, so CalligraphyApplication holds this
		// screen only while it exists.
		CalligraphyApplication.getInstance().addActivity(this);
		findViewById(R.id.backLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final GifView gifView = (GifView) findViewById(R.id.swa_gifview);
		gifView.setGifImage(R.drawable.loading_gif);
		gifView.setGifImageType(GifView.GifImageType.SYNC_DECODER);
		WebView webView = (WebView) findViewById(R.id.swa_webview);
		// The GIF view is final so that the anonymous client can hide it. onPageFinished can fire
		// more than once, for example on redirects, and GONE is then simply set again.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				gifView.setVisibility(View.GONE);
			}
		});
		if (getIntent().getIntExtra("type", 0) == 1) {
			((TextView) findViewById(R.id.settingTitle)).setText(R.string.settingWebsite);
			webView.loadUrl(HttpUtil.pointed(ShareConstant.SHARE_TITLE_CLICK_URL_DF));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CalligraphyApplication.getInstance().finishActivity(this);
	}
}
