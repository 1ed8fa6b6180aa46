/*
 * ListPreference stores strings, so these overrides convert at storage. The chosen entry value,
 * which must be numeric, is stored as an int. Reading formats the int back and defaults to
 * AppConfig.turboSpeed.
 */
package com.alnofen.emu;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list choice kept as an int preference (turboSpeed), as AppConfig reads it.
 */
public class IntListPreference extends ListPreference {

	public IntListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean persistString(String value) {
		return persistInt(Integer.parseInt(value));
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		return String.valueOf(getPersistedInt(AppConfig.turboSpeed));
	}

}
