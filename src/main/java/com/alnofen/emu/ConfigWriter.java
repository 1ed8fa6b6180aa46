/*
 * Static state shared by the settings screens and the game screen. load fills it from the default
 * preferences, overlaid by the ROM's properties file. save writes it back, and the game screen
 * reads the combo timing and the button masks. load must run after romInfo is set. Screens leave
 * firstSelection, secondSelection, comboHoldTime and comboEnabled here for a later save.
 */
package com.alnofen.emu;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Settings of the loaded ROM. Its file (configDir + base name + ".ini") holds "key=value" lines:
 * screenMode, frameSkip, key6 to key15 (AppConfig.keyBindings slots), holdTime and turbo. A ROM
 * without that file gets the global settings.
 */
public class ConfigWriter
{
	/**
	 * Packed ROM facts as load unpacks them: the low byte is the player count, the next byte the
	 * combo key count.
	 */
	public static int romInfo;
	public static boolean multiPlayer;
	public static int playerCount;
	public static int actionButtonMask;
	public static int extraButtonMask;
	public static boolean comboEnabled;
	public static int comboHoldTime;
	public static int comboKeyCount;
	public static int firstSelection;
	public static int secondSelection;

	/**
	 * The ROM's flag from the list's menu, kept as a boolean preference named by the ROM key.
	 */
	public static void write(Context context, String key, boolean value)
	{
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		// commit is synchronous, so the flag is stored by the time write returns.
		editor.commit();
	}

	/**
	 * Writes the current settings to the ROM's file at path and applies the screen selections.
	 */
	public static void save(Context context, String path)
	{
		// The selections take effect in the running session as well as in the file.
		AppConfig.screenMode = firstSelection;
		AppConfig.frameSkip = secondSelection;
		Properties ini = new Properties();
		ini.setProperty("screenMode", String.valueOf(firstSelection));
		ini.setProperty("frameSkip", String.valueOf(secondSelection));
		// Only slots 6 to 15 are kept per ROM; slots below 6 are not written.
		for (int i = 6; i < 16; i ++)
		{
			ini.setProperty("key" + i, String.valueOf(AppConfig.keyBindings[i]));
		}
		ini.setProperty("holdTime", String.valueOf(comboHoldTime));
		ini.setProperty("turbo", String.valueOf(comboEnabled));
		try
		{
			FileOutputStream out = new FileOutputStream(path);
			// store escapes the values and adds a timestamp comment line. A failed write is only
			// logged, so the settings stay applied but are not kept.
			ini.store(out, null);
			out.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called once the ROM is loaded and romInfo set; path is the ROM's file as in save.
	 */
	public static void load(Context context, String path)
	{
		// For example, romInfo 0x0602 gives playerCount 2, multiPlayer true, comboKeyCount 6 and
		// actionButtonMask 0x3F, one bit per combo key.
		playerCount = romInfo & 0xff;
		multiPlayer = playerCount > 1;
		comboKeyCount = (romInfo >> 8) & 0xff;
		actionButtonMask = (1 << comboKeyCount) - 1;

		// The global settings first; the ROM's file, when there is one, overrides them.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		AppConfig.loadKeyBindings(context);
		Properties ini = new Properties();
		// screenMode and frameSkip are read as strings, so those preferences must be stored as
		// strings. The defaults are 0 and -1, automatic frame skip.
		ini.setProperty("screenMode", prefs.getString("screenMode", "0"));
		ini.setProperty("frameSkip", prefs.getString("frameSkip", "-1"));
		for (int i = 6; i < 16; i ++)
		{
			ini.setProperty("key" + i, String.valueOf(AppConfig.keyBindings[i]));
		}
		ini.setProperty("holdTime", String.valueOf(prefs.getInt("turboSpeed", 8)));
		ini.setProperty("turbo", String.valueOf(prefs.getBoolean("enableTurbo", false)));
		try
		{
			FileInputStream in = new FileInputStream(path);
			// load replaces only the keys present in the file, so a file holding just screenMode
			// keeps every other global value.
			ini.load(in);
			in.close();
		}
		catch (IOException e)
		{
			// No file for this ROM: the global settings stay.
		}

		// Every value must be a number; a non-number in the file or in the preferences makes
		// parseInt throw out of load.
		AppConfig.screenMode = Integer.parseInt(ini.getProperty("screenMode"));
		AppConfig.frameSkip = Integer.parseInt(ini.getProperty("frameSkip"));
		firstSelection = AppConfig.screenMode;
		secondSelection = AppConfig.frameSkip;
		for (int i = 6; i < 16; i ++)
		{
			AppConfig.keyBindings[i] = Integer.parseInt(ini.getProperty("key" + i));
			AppConfig.keyBindingsCopy[i] = AppConfig.keyBindings[i];
		}
		comboHoldTime = Integer.parseInt(ini.getProperty("holdTime"));
		comboEnabled = Boolean.parseBoolean(ini.getProperty("turbo"));
		// This runs last because it reads the slots just loaded.
		updateExtraButtons();
	}

	/**
	 * The pad shows combo button i + 1 while combo row 12 + i is bound.
	 */
	public static void updateExtraButtons()
	{
		extraButtonMask = 0;
		for (int i = 0; i < 4; i ++)
		{
			if (AppConfig.keyBindings[12 + i] != 0)
			{
				// For example, slots 12 and 14 bound give mask 0b0101 = 5, which shows combo
				// buttons 1 and 3.
				extraButtonMask |= 1 << i;
			}
		}
	}
}
