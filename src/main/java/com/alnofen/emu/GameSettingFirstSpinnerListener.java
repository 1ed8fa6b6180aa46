/*
 * Copies the first spinner's position straight into firstSelection, so list position equals the
 * stored screen mode. An empty selection keeps the last value.
 */
package com.alnofen.emu;

import android.view.View;
import android.widget.AdapterView;

class GameSettingFirstSpinnerListener
implements AdapterView.OnItemSelectedListener {

	final GameSettingScreen screen;

	GameSettingFirstSpinnerListener(GameSettingScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		this.screen.firstSelection = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
