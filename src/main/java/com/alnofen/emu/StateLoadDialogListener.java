/*
 * Loads the slot picked in the state dialog. The picked position indexes both stateExists and
 * stateList, and an existing slot's StatePath is queued on the controller.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

import java.util.HashMap;

class StateLoadDialogListener implements DialogInterface.OnClickListener {
	final SaveStateMenu stateMenu;

	StateLoadDialogListener(SaveStateMenu sm) {
		stateMenu = sm;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (stateMenu.callback != null && stateMenu.stateExists[which]) {
			HashMap<String, Object> item = stateMenu.stateList
					.get(which);

			stateMenu.callback.queueLoadState((String) item.get("StatePath"));
		} else {
			// An empty slot only logs the position.
			AppConfig.log("state_" + which + " not exists!");
		}
		// Play resumes whether or not a load was queued.
		stateMenu.callback.setPaused(false);
	}
}
