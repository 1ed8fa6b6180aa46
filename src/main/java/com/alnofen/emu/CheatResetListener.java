/*
 * Click handler bound to one GameCheat screen; every click calls its resetCheats and does nothing
 * else.
 */
package com.alnofen.emu;

import android.view.View;

class CheatResetListener 
implements View.OnClickListener {

	final GameCheat cheat;

	CheatResetListener(GameCheat cheat){
		this.cheat = cheat;
	}

	@Override
	public void onClick(View v) {
		// Clicking resets the cheats of the owning GameCheat screen without closing it.
		this.cheat.resetCheats();
	}

}
