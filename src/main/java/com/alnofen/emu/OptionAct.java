/*
 * PreferenceActivity built from R.xml.preferences with two click hooks. The skin row opens a list
 * dialog of the built-in skins and the skin folders. The clear row asks for confirmation before
 * handing off to ClearIniListener. instance points to the screen created last, and dialog holds
 * the skin dialog currently built.
 */
package com.alnofen.emu;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The settings screen over the preferences AppConfig.loadPreferences reads; AppConfig reloads them
 * when the screen is left, so the next game start uses them.
 */
public class OptionAct extends PreferenceActivity
implements Preference.OnPreferenceClickListener {

	static OptionAct instance;
	AlertDialog dialog;

	/**
	 * A custom skin: a folder in AppConfig.skinDir, "analog" when it holds ANALOG.png.
	 */
	static class SkinItem {
		final String path;
		final String type;

		SkinItem(String path, String type) {
			this.path = path;
			this.type = type;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		addPreferencesFromResource(R.xml.preferences);
		findPreference("vpadSkin").setOnPreferenceClickListener(new SkinPreferenceClickListener(this));
		findPreference("clearSettings").setOnPreferenceClickListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Reloading on every pause also covers leaving for another screen, not only closing this
		// one.
		AppConfig.loadPreferences(this);
	}

	/**
	 * Clear settings asks first; its OK restores the defaults and closes the screen.
	 */
	@Override
	public boolean onPreferenceClick(Preference preference) {
		new AlertDialog.Builder(this).setTitle(R.string.pref_clear_settings)
			.setMessage(R.string.clear_settings_confirm)
			.setPositiveButton(android.R.string.ok, new ClearIniListener(new ConfigHost(this)))
			.setNegativeButton(android.R.string.cancel, null).show();
		return true;
	}

	/**
	 * The four built-in skins, then the custom ones found in AppConfig.skinDir.
	 */
	void showSkinDialog() {
		// This is a new ArrayList because Arrays.asList has a fixed size and the folder names are
		// appended to it.
		ArrayList<String> names = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.skin_names)));
		ArrayList<SkinItem> items = new ArrayList<>();
		// listFiles returns null when the folder is missing or unreadable, and then only the
		// built-in skins show.
		File[] dirs = new File(AppConfig.skinDir).listFiles();
		if (dirs != null) {
			// Sorting fixes the order. items holds only the custom skins, in the same order as the
			// names appended after the built-in ones.
			Arrays.sort(dirs);
			for (File dir : dirs) {
				if (dir.isDirectory()) {
					names.add(dir.getName());
					items.add(new SkinItem(dir.getAbsolutePath(), new File(dir, "ANALOG.png").exists() ? "analog" : "digital"));
				}
			}
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<>(this, R.layout.skin_item, names));
		list.setOnItemClickListener(new SkinItemClickListener(this, list, items));
		dialog = new AlertDialog.Builder(this).setTitle(R.string.pref_vpad_skin).setView(list)
			.setNegativeButton(android.R.string.cancel, new OptionCancelListener(this)).create();
		dialog.setOnShowListener(new SelectedItemOnShowListener(this, list));
		dialog.show();
	}

}
