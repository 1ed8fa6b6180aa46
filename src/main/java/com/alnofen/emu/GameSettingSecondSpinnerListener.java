/*
 * Turns the second spinner's position into a frame skip value, n becoming n - 1; for example,
 * position 3 stores 2. An empty selection keeps the last value.
 */
package com.alnofen.emu;

import android.view.View;
import android.widget.AdapterView;

class GameSettingSecondSpinnerListener
implements AdapterView.OnItemSelectedListener {

	final GameSettingScreen screen;

	GameSettingSecondSpinnerListener(GameSettingScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Item 0 is automatic frame skip, stored as -1.
		this.screen.secondSelection = position - 1;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
