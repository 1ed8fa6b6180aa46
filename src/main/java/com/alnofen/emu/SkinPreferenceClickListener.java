/*
 * Preference click handler that opens the skin dialog and returns true to mark the click as
 * handled.
 */
package com.alnofen.emu;

import android.preference.Preference;

class SkinPreferenceClickListener 
implements Preference.OnPreferenceClickListener {

	final OptionAct activity;

	SkinPreferenceClickListener(OptionAct activity){
		this.activity = activity;
	}

	@Override
	public boolean onPreferenceClick(Preference arg0) {
		this.activity.showSkinDialog();
		return true;
	}

}
