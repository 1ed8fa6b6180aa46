/*
 * Decodes the PNG beside the current state path, rotates it for item 0, and hands it to
 * WallpaperManager.
 */
package com.alnofen.emu;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.IOException;

/**
 * The wallpaper dialog of a state thumbnail (GameDetail.pageCount): item 0 sets it turned a
 * quarter so the landscape picture fills a portrait screen, item 1 sets it as it is.
 */
class ItemDialogListener implements DialogInterface.OnClickListener {
	final GameDetailItemListener itemListener;

	ItemDialogListener(GameDetailItemListener listener) {
		itemListener = listener;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameDetail gd = itemListener.gd;
		// pageCount is the index into screenshotPaths. A missing or undecodable file gives null,
		// and then nothing happens.
		Bitmap bitmap = BitmapFactory.decodeFile(gd.screenshotPaths.get(gd.pageCount) + ".png");
		if (bitmap == null) {
			return;
		}
		if (which == 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			// filter true smooths the rotated bitmap; a 320x240 picture becomes 240x320.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		try {
			// A failing wallpaper write is only logged, and the user gets no message.
			WallpaperManager.getInstance(gd).setBitmap(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
