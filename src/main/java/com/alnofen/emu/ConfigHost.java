/*
 * Holds one Activity in a final field that is set once, at construction.
 */
package com.alnofen.emu;

import android.app.Activity;

/**
 * Hands the screen whose settings are cleared to ClearIniListener.
 */
class ConfigHost {

	final Activity activity;

	ConfigHost(Activity activity) {
		this.activity = activity;
	}

}
