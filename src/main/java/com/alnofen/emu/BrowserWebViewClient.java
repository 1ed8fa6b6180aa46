/*
 * Sends every link the web view would follow to the activity's loadPage, and returns true so the
 * view itself never loads it.
 */
package com.alnofen.emu;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebViewClient extends WebViewClient {

	final BrowserAct activity;

	BrowserWebViewClient(BrowserAct activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		this.activity.loadPage(view, url);
		return true;
	}

}
