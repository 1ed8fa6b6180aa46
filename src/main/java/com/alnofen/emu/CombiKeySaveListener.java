/*
 * Commits the combo screen as global settings. The hold time also becomes AppConfig.turboSpeed,
 * the bindings go through AppConfig.saveKeyBindings, and both combo values go into the default
 * preferences.
 */
package com.alnofen.emu;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

/**
 * Keeps the combo rows, the hold time and the turbo box for every game.
 */
class CombiKeySaveListener
implements View.OnClickListener {

	final GameSettingCombiKey activity;

	CombiKeySaveListener(GameSettingCombiKey activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ConfigWriter.comboHoldTime = this.activity.seekBar.getProgress();
		ConfigWriter.comboEnabled = this.activity.checkBox.isChecked();
		AppConfig.turboSpeed = ConfigWriter.comboHoldTime;
		AppConfig.saveKeyBindings(this.activity);
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
		editor.putInt("turboSpeed", ConfigWriter.comboHoldTime);
		editor.putBoolean("enableTurbo", ConfigWriter.comboEnabled);
		// commit writes synchronously before finish. turboSpeed and enableTurbo are the keys
		// ConfigWriter.load falls back to for a ROM without its own file.
		editor.commit();
		this.activity.finish();
	}

}
