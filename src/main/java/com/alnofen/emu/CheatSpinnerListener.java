/*
 * Spinner handler for the cheat screen that records the option picked for the currently selected
 * cheat and shows it on that cheat's button.
 */
package com.alnofen.emu;

import android.view.View;
import android.widget.AdapterView;

import com.alnofen.fba.FbaEmu;

class CheatSpinnerListener 
implements AdapterView.OnItemSelectedListener {

	final GameCheat cheat;

	CheatSpinnerListener(GameCheat cheat) {
		this.cheat = cheat;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View v, int pos, long row) {
		this.cheat.selectedOption = pos;
		String s = FbaEmu.getRomText("", 1, this.cheat.selectedCheat);
		// The label joins the ROM text fetched for the selected cheat index with the picked option
		// name, separated by a colon.
		this.cheat.cheatButtons[this.cheat.selectedCheat].setText(s + ": " + this.cheat.optionNames[pos]);
		this.cheat.cheatOptions[this.cheat.selectedCheat] = this.cheat.selectedOption;
	}

	/**
	 * The cheat keeps its last stored option.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
