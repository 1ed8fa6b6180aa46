/*
 * Dialog button handler that does nothing, so the current option stays unchanged when the user
 * cancels.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

class OptionCancelListener 
implements DialogInterface.OnClickListener {

	final OptionAct activity;

	OptionCancelListener(OptionAct activity){
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		return;
	}

}
