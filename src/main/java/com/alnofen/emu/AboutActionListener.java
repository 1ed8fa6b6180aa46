/*
 * A click starts BrowserAct from the AboutAct it holds and passes that activity's blogUrl as the
 * WEBVIEW_URL extra. The field is read at click time, not when the listener is built.
 */
package com.alnofen.emu;

import android.content.Intent;
import android.view.View;

/**
 * Opens the blog address in the browser.
 */
class AboutActionListener 
implements View.OnClickListener {

	final AboutAct activity;

	AboutActionListener(AboutAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.activity, BrowserAct.class);
		intent.putExtra("WEBVIEW_URL", this.activity.blogUrl);
		this.activity.startActivity(intent);
	}

}
