/*
 * While gd.loaded is set, frees the bitmaps of grid items outside the visible window on every
 * scroll callback.
 */
package com.alnofen.emu;

import android.widget.AbsListView;

class GameDetailScrollListener implements AbsListView.OnScrollListener {
	final GameDetail gd;

	GameDetailScrollListener(GameDetail gameDetail) {
		gd = gameDetail;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (!gd.loaded)
			return;

		// For example, first visible 10, 6 visible and 40 total calls recycleBitmaps(0, 10) and
		// recycleBitmaps(16, 40).
		gd.recycleBitmaps(0, firstVisibleItem);
		gd.recycleBitmaps(firstVisibleItem + visibleItemCount, totalItemCount);

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
