/*
 * One object is both the media scanner's completion callback and the Runnable that callback posts.
 * The scan callback may arrive off the UI thread, and the Toast must be shown on it.
 */
package com.alnofen.emu;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.widget.Toast;

/**
 * Once the saved QR code is in the gallery, tells the user so on the UI thread.
 */
class AboutMediaScanListener 
implements MediaScannerConnection.OnScanCompletedListener, Runnable {

	final AboutAct activity;

	AboutMediaScanListener(AboutAct activity) {
		this.activity = activity;
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		this.activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		Toast.makeText(this.activity, R.string.qrcode_saved, Toast.LENGTH_SHORT).show();
	}

}
