/*
 * Resumes emulation when the state dialog is cancelled, so backing out of it does not leave the
 * game paused.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

class StateDialogCancelListener implements DialogInterface.OnCancelListener {
	final SaveStateMenu stateMenu;

	StateDialogCancelListener(SaveStateMenu sm) {
		stateMenu = sm;
	}

	@Override
	public void onCancel(DialogInterface d) {
		stateMenu.callback.setPaused(false);
	}
}
