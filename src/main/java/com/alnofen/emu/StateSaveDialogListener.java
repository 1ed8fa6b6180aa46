package com.alnofen.emu;

import android.content.DialogInterface;

import java.util.HashMap;

class StateSaveDialogListener implements DialogInterface.OnClickListener {
	final SaveStateMenu fgsm;

	StateSaveDialogListener(SaveStateMenu sm) {
		fgsm = sm;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HashMap<String, Object> item = (HashMap<String, Object>) fgsm.stateList
				.get(which);

		if (fgsm.callback != null) {
			fgsm.callback.queueSaveState((String) item.get("StatePath"));
			fgsm.callback.setPaused(false);

		}
	}
}
