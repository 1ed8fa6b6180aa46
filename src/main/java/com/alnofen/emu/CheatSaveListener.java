/*
 * Save button handler that applies the chosen cheats through enableCheats, then closes the cheat
 * screen.
 */
package com.alnofen.emu;

import android.view.View;

class CheatSaveListener 
implements View.OnClickListener {

	final GameCheat cheat;

	CheatSaveListener(GameCheat cheat){
		this.cheat = cheat;
	}

	@Override
	public void onClick(View v) {
		this.cheat.enableCheats();
		this.cheat.finish();

	}

}
