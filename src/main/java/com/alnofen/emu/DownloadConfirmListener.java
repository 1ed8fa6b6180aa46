/*
 * Dialog button handler that, on confirmation, starts a new download task on the activity for the
 * URL captured at construction.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

class DownloadConfirmListener 
implements DialogInterface.OnClickListener {

	final BrowserAct activity;

	final String url;

	DownloadConfirmListener(BrowserAct activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.activity.new DownloadTask().execute(this.url);
	}

}
