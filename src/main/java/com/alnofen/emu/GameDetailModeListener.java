/*
 * Switches GameDetail between three modes when a radio button is picked. Screenshot mode clears
 * loaded and shows the grid with screenshotAdapter. Patch mode sets loaded and shows the same grid
 * with patchAdapter. Cheat mode sets loaded and shows the tree in place of the grid. The grid
 * click, thumbnail and scroll listeners all consult loaded, so it has to change together with the
 * adapter.
 */
package com.alnofen.emu;

import android.view.View;
import android.widget.RadioGroup;

class GameDetailModeListener implements RadioGroup.OnCheckedChangeListener {
	final GameDetail gd;

	GameDetailModeListener(GameDetail gameDetail) {
		gd = gameDetail;
	}

	@Override
	public void onCheckedChanged(RadioGroup rg, int id) {
		if (id == R.id.game_detail_screen_first) {
			gd.loaded = false;
			gd.selectedIndex = -1;
			gd.screenshotGrid.setAdapter(gd.screenshotAdapter);
			gd.screenshotAdapter.notifyDataSetChanged();
			gd.treeView.setVisibility(View.GONE);
			gd.screenshotGrid.setVisibility(View.VISIBLE);
			gd.screenshotGrid.invalidate();
		} else if (id == R.id.game_detail_select_cheat) {
			gd.loaded = true;
			// selectedIndex records how cheat mode was reached: -1 (from screenshots) becomes 1, 0
			// (from patches) becomes 2, and any other value is kept.
			if(gd.selectedIndex==-1){
				gd.selectedIndex =1;
			}
			else if(gd.selectedIndex==0){
				gd.selectedIndex =2;
			}	
			gd.treeView.setVisibility(View.VISIBLE);

			// The preference is read again on every switch, so a change takes effect the next time
			// cheat mode is entered.
			if (AppConfig.getBoolPref(gd, "PREF_IPS_DETAIL2", false)) {
				gd.treeAdapter.setUseAltName(true);
			} else {
				gd.treeAdapter.setUseAltName(false);
			}
			gd.treeAdapter.notifyDataSetChanged();
			gd.treeView.invalidate();
			gd.screenshotGrid.setVisibility(View.GONE);

		} else if (id == R.id.radioModePatch) {
			gd.loaded = true;
			gd.selectedIndex = 0;
			gd.screenshotGrid.setAdapter(gd.patchAdapter);
			gd.patchAdapter.notifyDataSetChanged();
			gd.treeView.setVisibility(View.GONE);
			gd.screenshotGrid.setVisibility(View.VISIBLE);
			gd.screenshotGrid.invalidate();
		}
	}
}
