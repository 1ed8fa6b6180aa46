/*
 * Click handler that only forwards to saveQrCode on the AboutAct given at construction; all of the
 * saving happens there.
 */
package com.alnofen.emu;

import android.view.View;

/**
 * Saves the QR code image into Pictures so it can be shared from the gallery.
 */
class AboutFeedbackListener 
implements View.OnClickListener {

	final AboutAct activity;

	AboutFeedbackListener(AboutAct activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.saveQrCode();
	}

}
