/*
 * A click calls loadKeyFlags on its GameSettingCombiKey screen; what gets reloaded is decided
 * there.
 */
package com.alnofen.emu;

import android.view.View;

class CombiKeyResetListener
implements View.OnClickListener {

	final GameSettingCombiKey activity;

	CombiKeyResetListener(GameSettingCombiKey activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.loadKeyFlags();
	}

}
