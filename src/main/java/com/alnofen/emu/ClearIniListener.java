package com.alnofen.emu;

import android.content.DialogInterface;

import java.io.File;

class ClearIniListener 
implements DialogInterface.OnClickListener {

	final ConfigHost owner;

	ClearIniListener(final ConfigHost owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface arg0, int arg1) {

		AppConfig.resetDefaults(owner.activity);

		File iniDir = new File(AppConfig.configDir);
		File[] iniFiles = iniDir.listFiles();
		// listFiles gives null when the directory is missing or unreadable, and then nothing is
		// deleted.
		if (iniFiles != null) {
			for (File ini: iniFiles) {
				// Only .ini files are removed; other files stay.
				if (ini.getName() != null && ini.getName().endsWith(".ini")) {
					ini.delete();
				}
			}
		}
		// The bundled default pad layouts go back, so the next game still has a pad.
		AppConfig.extractAssets(owner.activity, AppConfig.configDir, AppConfig.padFiles, true);

		// Closes the options screen through the static instance, not through the owner.
		OptionAct.instance.finish();

	}

}
