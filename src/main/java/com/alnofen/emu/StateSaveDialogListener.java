/*
 * Saves to the slot picked in the state dialog by queueing its StatePath on the controller, then
 * resumes play. Unlike loading, a slot is written whether or not it already holds a state.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

import java.util.HashMap;

class StateSaveDialogListener implements DialogInterface.OnClickListener {
	final SaveStateMenu stateMenu;

	StateSaveDialogListener(SaveStateMenu sm) {
		stateMenu = sm;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HashMap<String, Object> item = stateMenu.stateList
				.get(which);

		// With no controller set, nothing is queued and play stays paused.
		if (stateMenu.callback != null) {
			stateMenu.callback.queueSaveState((String) item.get("StatePath"));
			stateMenu.callback.setPaused(false);

		}
	}
}
