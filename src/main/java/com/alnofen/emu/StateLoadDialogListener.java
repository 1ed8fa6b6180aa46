package com.alnofen.emu;

import android.content.DialogInterface;

import java.util.HashMap;

class StateLoadDialogListener implements DialogInterface.OnClickListener {
	final SaveStateMenu fgsm;

	StateLoadDialogListener(SaveStateMenu sm) {
		fgsm = sm;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		if (fgsm.callback != null && fgsm.stateExists[which]) {
			HashMap<String, Object> item = (HashMap<String, Object>) fgsm.stateList
					.get(which);

			fgsm.callback.queueLoadState((String) item.get("StatePath"));
		} else {
			AppConfig.log("state_" + which + " not exists!");
		}
		fgsm.callback.setPaused(false);
	}
}
