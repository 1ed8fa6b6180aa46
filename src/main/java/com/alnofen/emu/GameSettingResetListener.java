/*
 * Resets the screen's fields and spinners only; nothing is stored until a save listener runs.
 */
package com.alnofen.emu;

import android.view.View;

/**
 * Puts both spinners back to the defaults: the first ratio and automatic frame skip.
 */
class GameSettingResetListener
implements View.OnClickListener {

	final GameSettingScreen screen;

	GameSettingResetListener(GameSettingScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		this.screen.firstSelection = 0;
		this.screen.secondSelection = -1;
		// Item 0 of the second spinner maps back to -1 in its own listener, so both paths agree.
		this.screen.firstSpinner.setSelection(0);
		this.screen.secondSpinner.setSelection(0);
	}

}
