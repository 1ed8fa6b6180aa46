/*
 * Handles thumbnail taps and ignores them while gd.loaded is set. It records the tapped index in
 * gd.pageCount. If that screenshot's file exists, it offers a dialog with the two wallpaper
 * choices, and the chosen item is handled by ItemDialogListener.
 */
package com.alnofen.emu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.File;

class GameDetailItemListener implements GameGridAdapter.OnThumbnailClickListener {
	final GameDetail gd;

	GameDetailItemListener(GameDetail gameDetail) {
		gd = gameDetail;
	}

	@Override
	public void onThumbnailClick(View view, int index) {
		if (gd.loaded)
			return;
		gd.pageCount = index;
		DialogInterface.OnClickListener itemListener = new ItemDialogListener(this);

		// A null path or a missing file shows nothing at all.
		if (gd.screenshotPaths.get(gd.pageCount) != null
				&& new File(gd.screenshotPaths.get(gd.pageCount)).exists()) {

			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(gd);
			String[] test_nogame = {
					gd.getResources()
							.getString(R.string.set_wallpaper_landscape),
					gd.getResources().getString(R.string.set_wallpaper) };

			dialogBuilder.setItems(test_nogame, itemListener);

			AlertDialog m = dialogBuilder.create();
			m.setCanceledOnTouchOutside(true);
			m.show();
		}
	}
}
