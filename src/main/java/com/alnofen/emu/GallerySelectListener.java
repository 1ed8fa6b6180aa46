/*
 * Mirrors the gallery's selection into GameDetail.selectedPosition. -1 marks no selection, so code
 * that reads it must check before indexing.
 */
package com.alnofen.emu;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the gallery's selected screenshot, the one the context menu deletes.
 */
class GallerySelectListener implements AdapterView.OnItemSelectedListener {
	final GameDetail gd;

	GallerySelectListener(GameDetail gameDetail) {
		gd = gameDetail;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		gd.selectedPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		gd.selectedPosition = -1;
	}
}
