/*
 * Save button handler that copies the screen's two selections into ConfigWriter's static fields,
 * then writes the current ROM's .ini file in configDir and closes the screen.
 */
package com.alnofen.emu;

import android.view.View;

class SaveSettingsListener 
implements View.OnClickListener {

	final GameSettingScreen screen;

	SaveSettingsListener(final GameSettingScreen screen){
		this.screen = screen;
	}


	@Override
	public void onClick(View v) {
		ConfigWriter.firstSelection = this.screen.firstSelection;
		ConfigWriter.secondSelection = this.screen.secondSelection;
		ConfigWriter.save(this.screen, AppConfig.configDir + AppConfig.getBaseName(AppConfig.currentRom) + ".ini");
		this.screen.finish();
	}

}
