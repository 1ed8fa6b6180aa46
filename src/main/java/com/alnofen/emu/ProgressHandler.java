/*
 * Handles browser progress messages: message 0 shows the activity's progress bar, 1 hides it, and
 * any other value is ignored.
 */
package com.alnofen.emu;

import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;

class ProgressHandler extends Handler {

	final BrowserAct activity;

	ProgressHandler(BrowserAct activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		// When the current thread is interrupted, the message is passed on without touching the
		// bar.
		if (!Thread.currentThread().isInterrupted()) {
			switch (msg.what) {
			case 0:
				activity.progressBar.setVisibility(ProgressBar.VISIBLE);
				break;
			case 1:
				activity.progressBar.setVisibility(ProgressBar.INVISIBLE);
				break;
			default:
				break;
			}
		}

		super.handleMessage(msg);
	}


}
