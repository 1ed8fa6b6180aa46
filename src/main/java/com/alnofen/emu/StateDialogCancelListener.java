package com.alnofen.emu;

import android.content.DialogInterface;

class StateDialogCancelListener implements DialogInterface.OnCancelListener {
	final SaveStateMenu fgsm;

	StateDialogCancelListener(SaveStateMenu sm) {
		fgsm = sm;
	}

	@Override
	public void onCancel(DialogInterface d) {
		fgsm.callback.setPaused(false);
	}
}
