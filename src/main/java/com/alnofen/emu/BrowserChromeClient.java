/*
 * Watches page load progress in the browser activity and, once a page reaches 100, posts message 1
 * to the activity's handler.
 */
package com.alnofen.emu;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {

	final BrowserAct activity;

	BrowserChromeClient(BrowserAct activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (progress == 100) {
			this.activity.handler.sendEmptyMessage(1);
		}
		super.onProgressChanged(view, progress);
	}

}
