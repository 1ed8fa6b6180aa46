/*
 * Applies the screen's two selections to AppConfig and to ConfigWriter, so a later per-ROM save
 * writes the same values. It then stores them through AppConfig.saveScreenSettings and closes the
 * screen.
 */
package com.alnofen.emu;

import android.view.View;

/**
 * Keeps both selections for every game.
 */
class GameSettingSaveListener
implements View.OnClickListener {

	final GameSettingScreen screen;

	GameSettingSaveListener(GameSettingScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		AppConfig.screenMode = this.screen.firstSelection;
		AppConfig.frameSkip = this.screen.secondSelection;
		ConfigWriter.firstSelection = this.screen.firstSelection;
		ConfigWriter.secondSelection = this.screen.secondSelection;
		AppConfig.saveScreenSettings(this.screen);
		this.screen.finish();
	}

}
