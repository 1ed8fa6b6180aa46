/*
 * Click handler that commits the combo screen into the loaded ROM's settings file and then closes
 * the screen.
 */
package com.alnofen.emu;

import android.view.View;

/**
 * Keeps the combo rows, the hold time and the turbo box for the loaded ROM only.
 */
class CombiKeySaveCheckListener
implements View.OnClickListener {

	final GameSettingCombiKey activity;

	CombiKeySaveCheckListener(GameSettingCombiKey activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ConfigWriter.comboHoldTime = this.activity.seekBar.getProgress();
		ConfigWriter.comboEnabled = this.activity.checkBox.isChecked();
		// save also copies firstSelection and secondSelection into AppConfig and writes key6 to
		// key15, so the ROM's file gets every setting, not only the combo ones.
		ConfigWriter.save(this.activity, AppConfig.configDir + AppConfig.getBaseName(AppConfig.currentRom) + ".ini");
		this.activity.finish();
	}

}
