/*
 * Button handler that reloads the page currently shown in the browser activity's web view.
 */
package com.alnofen.emu;

import android.view.View;

class BrowserReloadListener 
implements View.OnClickListener {

	final BrowserAct activity;

	BrowserReloadListener(BrowserAct activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.webView.reload();
	}

}
