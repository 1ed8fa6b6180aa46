/*
 * Finds the tapped view by identity in the 10 by 6 keyIcons grid and flips the matching keyStates
 * entry.
 */
package com.alnofen.emu;

import android.view.View;

/**
 * Toggles the tapped key icon of a combo row and stores the rows at once.
 */
class CombiKeyToggleListener
implements View.OnClickListener {

	final GameSettingCombiKey activity;

	CombiKeyToggleListener(GameSettingCombiKey activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		for (int row = 0; row < 10; row++) {
			for (int key = 0; key < 6; key++) {
				if (this.activity.keyIcons[row][key] == v) {
					this.activity.keyStates[row][key] = !this.activity.keyStates[row][key];
				}
			}
		}
		// Saving before refreshing keeps the stored flags and the icons in step. A view outside
		// the grid flips nothing but still triggers both calls.
		this.activity.saveKeyFlags();
		this.activity.refreshIcons();
	}

}
