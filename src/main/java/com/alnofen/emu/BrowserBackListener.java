/*
 * Button handler that steps the activity's web view back one page, and does nothing when there is
 * no history.
 */
package com.alnofen.emu;

import android.view.View;

class BrowserBackListener 
implements View.OnClickListener {

	final BrowserAct activity;

	BrowserBackListener(BrowserAct activity){
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		if (this.activity.webView.canGoBack()) {
			this.activity.webView.goBack();
		} 
	}

}
