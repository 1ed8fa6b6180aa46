/*
 * Button handler that closes the browser activity by finishing it.
 */
package com.alnofen.emu;

import android.view.View;

class BrowserCloseListener 
implements View.OnClickListener {

	final BrowserAct activity;

	BrowserCloseListener(BrowserAct activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.finish();
	}

}
