/*
 * Button handler that moves the activity's web view forward one page when forward history exists,
 * and otherwise does nothing.
 */
package com.alnofen.emu;

import android.view.View;

class BrowserForwardListener 
implements View.OnClickListener {

	final BrowserAct activity;

	BrowserForwardListener(BrowserAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.webView.canGoForward()) {
			this.activity.webView.goForward();
		} 
	}

}
