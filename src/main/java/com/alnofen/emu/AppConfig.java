/*
 * Holds the emulator's process-wide settings in static fields and moves them between those fields,
 * the default shared preferences and files under an "fba" folder. initFiles is the startup path:
 * checkFirstRun decides whether this is a first run or a newer install, initPaths builds and
 * creates every directory, resetDefaults writes default preferences when needed, loadPreferences
 * reads them back into fields, and extractAssets copies bundled files out. Key maps and controller
 * slots live in static arrays indexed by player 0..3. loadKeymap and saveKeymap store each row as
 * "#"-separated key codes. findDeviceSlot and saveDeviceSlot share deviceNames, deviceIds and
 * deviceDescriptors to match a physical controller to a player slot.
 */
package com.alnofen.emu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;

import rombrowser.file.scan.RomScanner;

import com.alnofen.fba.FbaEmu;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;

public class AppConfig
{
	public static boolean specialModel;
	public static int appVersionCode;
	public static int isChineseLocale = 1;

	/**
	 * Starting path only; initPaths replaces romDir and every directory derived from it with paths
	 * built from the real storage root.
	 */
	public static String romDir	= "/sdcard/fba/";

	/**
	 * The derived paths are concatenated once, when the class initialises, so assigning romDir
	 * later does not change them; initPaths reassigns each one for that reason.
	 */
	public static String statesDir = romDir + ".states/";
	public static String screenshotDir = romDir + ".screenshot/";
	public static String configDir = romDir + ".config/";
	/**
	 * getLastDir strips the last character of baseDir, so the value must keep its trailing "/".
	 */
	public static String baseDir = romDir;
	public static String infoDir = romDir + ".rominfo/";
	
	public static String cheatsDir = romDir + ".cheats/";
	public static String tmpDir = romDir + ".tmp/";
	public static String ipsDir = romDir + ".ips/";
	public static String romDataDir = romDir + ".romdata/";
	public static String skinDir = romDir + ".skin/";
	public static String rootDir = null;
	public static String cacheDir = tmpDir;
	public static String imageDir = ipsDir;

	public static String currentRom = "";
	public static boolean landscape = true;
	public static boolean multiThread = false;
	public static int inputCount = 0;
	public static int[] inputStates = new int[4];
	public static int[] inputDeviceIds = {-1, -1, -1, -1};
		
	public static boolean enableVPad = true;
	public static boolean vpadAutoLayout = true;
	public static boolean enablePhysicalKey = true;
	public static boolean enableOneController = false;
	public static boolean enableAudio = true;
	
	public static int renderMode = 1;
	public static boolean renderQuality = true;
	/**
	 * Replaced by the parsed "filterMode" string in loadPreferences; resetDefaults stores whatever
	 * value this field holds at that moment.
	 */
	public static int filterMode = FbaEmu.modeOn;
	public static boolean logEnabled = false;
	public static int screenMode = 1;
	
	public static int frameSkip = -1;
	/**
	 * loadPreferences accepts 0..4; setOrientation acts on 1..4 and leaves the activity unchanged
	 * for 0.
	 */
	public static int screenOrient = 0;
	public static boolean unusedFlag = false;
	public static boolean enableVibrator = true;
	
	public static float screenScale = 1.0f;
	
	public static String vpadLayout = "bottom_bottom";
	public static int maxFps = 30;
	public static int padSlot = 0;
	
	public static int gameListMode = 1;
	public static int gameListBoard = 0;
	public static int gameListType = 0;
	
//pad
public static int[][] keyMaps = new int[4][16];
	
	/**
	 * Entries 6..11 are loaded from "PREF_KEY_NORMAL_0".."PREF_KEY_NORMAL_5" and entries 12..15
	 * from "KEY_EXT1_VAL".."KEY_EXT4_VAL"; entries 0..5 are set only here and are never stored.
	 */
	public static int keyBindings[] = {0x0010, 0x0020, 0x0004, 0x0001, 0x0008, 0x0002, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400, 0x0800, 0, 0, 0, 0};
	/**
	 * Kept equal to keyBindings at indexes 6..15 by loadKeyBindings and resetDefaults; its first
	 * six entries are in a different order from keyBindings.
	 */
	public static int keyBindingsCopy[] = {0x0010, 0x0020, 0x0001, 0x0008, 0x0002, 0x0004, 0x0040, 0x0080, 0x0100, 0x0200, 0x0400, 0x0800, 0, 0, 0, 0};
		
	/**
	 * resetDefaults copies these six values into keyBindings[6..11], the same values those slots
	 * start with.
	 */
	public final static int normalKeyDefaults[] = {0x0040, 0x0080, 0x0100, 0x0200, 0x0400, 0x0800};
	/**
	 * One Android key code per column of keyMaps, 16 in all. loadKeymap uses them for the default
	 * "#"-joined string, and resetDefaults copies them into every player's row.
	 */
	public final static int defaultKeys[] = {KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_BUTTON_X, KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_L2, KeyEvent.KEYCODE_BUTTON_R2, 0, 0};
	public static int keyRepeat = 8;

	public static int vpadCount = 2;

	public static String unusedText = "";
	
	public static int turboSpeed = 8;
	
	public static boolean unusedAudioFlag = false;
	/**
	 * loadPreferences sets this to the CPU count when autoMultiThread is on and more than one CPU
	 * is found; otherwise it sets 1.
	 */
	public static int threadCount = 1;
	
	public static boolean unusedEnabled = true;
	/**
	 * Filled once by loadDriverRoms; it stays null until then, and also stays null if parsing
	 * fails.
	 */
	public static HashMap<String, GameInfo> driverRoms;
	

	/**
	 * Looks up a fixed table for ids 0..19. Any id outside that range yields 5, the same as ids 4
	 * and 16. For example, id 2 gives 1.
	 */
	public static int getKeyType(int id)
	{
		if (id < 0 || id >= 20)
		{
			return 5;
		}
		int ids[] = {2, 2, 1, 0, 5, 4, 4, 4, 4, 4, 4, 2, 4, 4, 3, 3, 5, 4, 3, 2};
		return ids[id];
	}
	
	public static boolean isSpecialModel()
	{
		// Exact, case-sensitive comparison of Build.MODEL against a fixed list; loadPreferences
		// caches the result in specialModel.
		return (Build.MODEL.equals("R800a") || Build.MODEL.equals("R800i") || Build.MODEL.equals("R800x") || Build.MODEL.equals("R800at") || Build.MODEL.equals("SO-01D") || Build.MODEL.equals("zeus"));
	}
	
	/**
	 * One record per player slot; "?" marks an empty slot and an id of 0 means no id has been
	 * claimed. saveDeviceSlot stores names and descriptors, and loadKeymap restores them. Ids are
	 * never stored, so every slot starts each process with id 0.
	 */
	static String [] deviceNames = {"?", "?", "?", "?"};
	static String [] deviceDescriptors = {"?", "?", "?", "?"};
	static int [] deviceIds = {0, 0, 0, 0};
	
	/**
	 * Picks the player slot for an input device and returns -1 for null. On API 16 and later, a
	 * descriptor that matches exactly one stored slot wins. If two slots hold the same descriptor,
	 * the search falls through to matching by name. If no slot matches, the method returns 0, so
	 * an unknown device acts on the first slot.
	 */
	public static int findDeviceSlot(InputDevice device)
	{
		if (device == null)
		{
			return -1;
		}
		int matched = 0;
		int slot = 0;
		
		if (Build.VERSION.SDK_INT >= 16)
		{
			for (int i = 0; i < 4; i ++)
			{
				if (!deviceDescriptors[i].equals("?"))
				{
					if (deviceDescriptors[i].equals(device.getDescriptor()))
					{
						matched ++;
						slot = i;
					}
				}
			}
		}
		if (matched == 1 && slot >= 0 && slot < 4)
		{
			return slot;
		}
		// Name pass in slot order: a slot with the same name is taken if its recorded id equals
		// the device's id, or if it has no id yet, in which case it claims this id. For example,
		// with two identical pads whose names are stored in slots 0 and 1, the first pad seen
		// claims slot 0 and the second, with a different id, skips to slot 1.
		for (int i = 0; i < 4; i ++)
		{
			if (deviceNames[i].equals(device.getName()))
			{//the same name
				if (deviceIds[i] != 0)
				{
					if (deviceIds[i] == device.getId())
					{
						return i;
					}
				}
				else
				{
					if (deviceIds[i] == 0)
					{
						deviceIds[i] = device.getId();
						return i;
					}
				}
			}
		}
		//not found:
		return 0;
	}
		
	/**
	 * Returns null when the key was never stored.
	 */
	public static String getStringPref(Context context, String key)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, null);
	}
	
	public static String getStringPrefDefault(Context context, String key, String value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getString(key, value);
	}
	
	/**
	 * commit writes synchronously before returning; saveStringPref behaves identically.
	 */
	public static void putStringPref(Context context, String key, String value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void saveStringPref(Context context, String key, String value)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString(key, value);
		editor.commit();
	}
	
	public static boolean getBoolPref(Context context, String key, boolean defval)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defval);
	}
	
	public static void log(String str)
	{
	}

	/**
	 * Uses the external storage root, or the app's private files directory when that is null. For
	 * example, "/storage/emulated/0" gives rootDir "/storage/emulated/0/fba/". Each path ends in
	 * "/" so that callers such as extractAssets can append a file name directly.
	 */
	public static void initPaths(Context context)
	{
		String path;
		File sdDir = Environment.getExternalStorageDirectory();
		
		if (sdDir != null)
		{
			path = sdDir.getAbsolutePath();
		}
		else
		{
			path = context.getFilesDir().getAbsolutePath();
		}
		
		rootDir = path + "/fba/";
		
		romDir = path + "/fba/";
		baseDir = romDir;
		statesDir = rootDir + ".states/";
		configDir = rootDir + ".config/";
		// Directory names chosen here differ from the class defaults, for example ".info/" instead
		// of ".rominfo/", and these are the ones used after startup.
		infoDir = rootDir + ".info/";
		screenshotDir = rootDir + ".snapshot/";
		cheatsDir = rootDir + ".cheats/";
		ipsDir = rootDir + ".ips/";
		tmpDir = rootDir + ".tmp/";
		romDataDir = rootDir + ".romdata/";
		skinDir = rootDir + ".skin/";
		cacheDir = tmpDir;
		imageDir = ipsDir;
		
		//make these directories
		ensureDir(romDir);
		// mkdirs also creates missing parents, so the order of these calls does not matter for
		// nested paths such as infoDir + "icon/".
		ensureDir(statesDir);
		ensureDir(baseDir);
		ensureDir(configDir);
		ensureDir(infoDir);
		ensureDir(infoDir + "icon/");
		ensureDir(screenshotDir);
		ensureDir(cheatsDir);
		ensureDir(ipsDir);
		ensureDir(tmpDir);
		ensureDir(romDataDir);
		ensureDir(skinDir);
	}
	
	/**
	 * Returns true when the path already exists or mkdirs succeeds, and false only when mkdirs
	 * reports failure.
	 */
	static boolean ensureDir(String dir)
	{
		File path = new File(dir);
		if (!path.exists())
		{
			if (!path.mkdirs())
			{
				log("mkdir: failed" + dir);
				return false;
			}
			else
			{
				log("mkdir: ok" + dir);
			} 
		}
		
		return true;
	}
	
	/**
	 * Accepts names ending in ".fba" or ".zip" (case-sensitive), except the archives ending in
	 * "pgm.zip", "neogeo.zip" or "skns.zip". The first two are the names that extractAssets writes
	 * for bundled files. Because this is a suffix test, "xpgm.zip" is rejected too.
	 */
	static boolean isRomFile(String path)
	{
		if (!path.endsWith(".fba") && !path.endsWith(".zip"))
		{
			return false;
		}
		
		if (path.endsWith("pgm.zip") || path.endsWith("neogeo.zip") || path.endsWith("skns.zip"))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Treats genre as a bit set and uses the index of its highest set bit. 0 and 1 both give index
	 * 0, "HORSHOOT". For example, 8 shifts 8→4→2→1, so index is 3 and the result is "VSFIGHT"; 6
	 * shifts 6→3→1, so index is 2. Bit indexes 20 and above give "unknown".
	 */
	public static String getGenreName(int genre)
	{
		String names [] = new String[20];
		names[0] = "HORSHOOT";
		names[1] = "VERSHOOT";
		names[2] = "SCRFIGHT";
		
		names[3] = "VSFIGHT";
		names[4] = "BIOS";
		names[5] = "BREAKOUT";
		
		names[6] = "CASINO";
		names[7] = "BALLPADDLE";
		names[8] = "MAZE";
		
		names[9] = "MINIGAMES";
		names[10] = "PINBALL";
		names[11] = "PLATFORM";
		
		names[12] = "PUZZLE";
		names[13] = "QUIZ";
		names[14] = "SPORTSMISC";
		
		names[15] = "SPORTSFOOTBALL";
		names[16] = "MISC";
		names[17] = "MAHJONG";
		
		names[18] = "RACING";
		names[19] = "SHOOT";
		
		int index = 0;
		if (genre == 1 || genre == 0)
		{
			index = 0;
		}
		else
		{
			// A negative value never shifts down to 1, because the arithmetic shift keeps the sign
			// bit, so all 32 iterations run, index ends at 32 and the result is "unknown".
			for (int i = 0; i < 32; i ++)
			{
				if (genre == 1)
				{
					break;
				}
				else
				{
					index ++;
					genre = genre >> 1;
				}
			}
		}
		if (index < names.length)
		{
			return names[index];
		}
		return "unknown";
	}
	
	public static String getFileName(String path)
	{
		// If there is no slash, lastIndexOf gives -1 and the whole string is returned. For
		// example, "/a/b.zip" gives "b.zip" and "dir/" gives "".
		int lastSlash = path.lastIndexOf('/');
		
		return path.substring(lastSlash + 1, path.length());
	}
	
	/**
	 * Returns the name between the last "/" and the last ".", for example "/x/game.zip" gives
	 * "game". Returns null when the name after the last "/" has no dot.
	 */
	public static String getBaseName(String path)
	{
		int lastSlash = path.lastIndexOf('/');
		int lastDot = path.lastIndexOf('.');
		if (lastDot == -1 || lastDot < lastSlash)
		{
			return null;
		}
		// No slash means the name starts at 0, and "x.tar.gz" gives "x.tar" because only the last
		// dot counts.
		if (lastSlash == -1)
		{
			lastSlash = 0;
		}
		else
		{
			lastSlash ++;
		}
		return path.substring(lastSlash, lastDot);
	}
	
	/**
	 * The file's size in KB and its date, for example "1024KB 2024-01-31 12:00".
	 */
	public static String romFileInfo(String path)
	{
		// Integer division drops the remainder, so 1536 bytes shows as "1KB". For a missing file,
		// File reports length 0 and time 0, giving "0KB" and the epoch in the device's time zone.
		File file = new File(path);
		return (file.length() / 1024) + "KB "
			+ new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new java.util.Date(file.lastModified()));
	}

	public static String toFileUrl(String fileName)
	{
		return "file://" + fileName;
	}
	
	/* The native library directory sits next to the cache directory */
	public static String getNativeLibDir(Context context)
	{
		// String.replace changes every occurrence of "cache" in the path, for example
		// "/data/data/pkg/cache" becomes "/data/data/pkg/lib".
		return context.getCacheDir().getAbsolutePath().replace("cache", "lib");
	}
	
	public static boolean isVpadPlayer(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("vpadPlayer", true);
	}
	
	/**
	 * These values are stored as strings and parsed here, so a stored value that is not a number
	 * throws NumberFormatException.
	 */
	public static int getAnalogDeadzone(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String str = prefs.getString("analogDeadzoneNEW", "2");
		return Integer.valueOf(str);
	}
	
	public static int getAnalogExpandzone(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String str = prefs.getString("analogExpandzoneNEW", "1");
		return Integer.valueOf(str);
	}
	
	public static int getButtonExpandzone(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String str = prefs.getString("buttonExpandzoneNEW", "1");
		return Integer.valueOf(str);
	}
	
	public static boolean isAnalogPretty(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean ret = prefs.getBoolean("analogPretty", false);
		return ret;
	}
	
	/**
	 * Substring search in table order, and the first hit wins. For example, "Capcom CPS2" gives 1,
	 * and both "CPS3" and "CPS-3" give 2. A name with no match gives 5.
	 */
	public static int getDriverBoardId(String drvName)
	{
		String drvBoards[] = {"Neo Geo", "CPS1", "CPS2", "CPS3", "PolyGameMaster", "CPS-3", "CPS Changer"};
		int boardIds[] = {3, 0, 1, 2, 4, 2, 0};
		
		for (int i = 0; i < drvBoards.length; i ++)
		{
			if (drvName.contains(drvBoards[i]))
			{
				return boardIds[i];
			}
		}
		return 5;
	}
	
	/**
	 * Counts entries under the sysfs cpu directory that CpuDirFilter accepts. If the listing is
	 * null, reading its length throws, the exception is caught and the method returns 1. A count
	 * of 0 is possible, and loadPreferences treats it like 1.
	 */
	static int countCpus()
	{
		try{
			File dir = new File("/sys/devices/system/cpu/");
			File files[] = dir.listFiles(new CpuDirFilter());
	
			return files.length;
		}
		catch(Exception ex)
		{
		}
		return 1;
	}
	
	public static int getVpadStyle(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("PREF_VPAD_STYLE", 1);
	}
	
	public static void saveVpadStyle(Context context, int style)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt("PREF_VPAD_STYLE", style);
		editor.commit();
	}
	
	/**
	 * Ignores slots outside 0..3; null clears the slot to "?" with id 0. Only the name and
	 * descriptor are stored, under "device name:<slot>" and "device descrip:<slot>". Below API 16
	 * the descriptor keeps its previous value.
	 */
	@TargetApi(16)
	public static void saveDeviceSlot(Context context, InputDevice device, int slot)
	{
		if (slot < 0 || slot >= 4)
		{
			return;
		}
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		if (device == null)
		{
			deviceNames[slot] = "?";
			deviceIds[slot] = 0;
			deviceDescriptors[slot] = "?";
		}
		else
		{
			deviceNames[slot] = device.getName();
			deviceIds[slot] = device.getId();
			if (Build.VERSION.SDK_INT >= 16)
			{
				deviceDescriptors[slot] = device.getDescriptor();
			}
		}
		editor.putString("device name:" + slot, deviceNames[slot]);
		editor.putString("device descrip:" + slot, deviceDescriptors[slot]);
		editor.commit();
	}
	
	public static void loadPreferences(Context context)
	{
		Locale locale = context.getResources().getConfiguration().locale;
		// isChineseLocale becomes 1 when either the language is "zh" (any case) or the country is
		// "CN". For example, zh_TW and en_CN both give 1, and en_US gives 0.
		if (!locale.getLanguage().equalsIgnoreCase("zh") && !locale.getCountry().equals("CN"))
		{
			isChineseLocale = 0;
		}
		else
		{
			isChineseLocale = 1;
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		enableAudio = prefs.getBoolean("enableAudio", true);
		
		specialModel = isSpecialModel();
		
		int cpuCount = countCpus();
		// autoMultiThread defaults to true, so on a 4-CPU device threadCount becomes 4 unless the
		// user has turned that preference off.
		if (cpuCount > 1 && prefs.getBoolean("autoMultiThread", true))
		{
			threadCount = cpuCount;
		}
		else
		{
			threadCount = 1;
		}

		// The render mode is stored as a boolean and mapped to 1 for true and 0 for false.
		if (prefs.getBoolean("renderMode", true))
		{
			renderMode = 1;
		}
		else
		{
			renderMode = 0;
		}
		
		renderQuality = prefs.getBoolean("renderQuality", true);
		
		// Integer.parseInt throws on a stored string that is not a number, and so does the
		// frameSkip parse below.
		filterMode = Integer.parseInt(prefs.getString("filterMode", "0"));
		
		String gotStr = prefs.getString("screenOrient", "0");
		// Only the strings "0" to "4" are recognised; any other stored value leaves screenOrient
		// as it was. screenMode below follows the same rule.
		if (gotStr.equalsIgnoreCase("0"))
		{
			screenOrient = 0;
		}
		else if (gotStr.equalsIgnoreCase("1"))
		{
			screenOrient = 1;
		}
		else if (gotStr.equalsIgnoreCase("2"))
		{
			screenOrient = 2;
		}
		else if (gotStr.equalsIgnoreCase("3"))
		{
			screenOrient = 3;
		}
		else if (gotStr.equalsIgnoreCase("4"))
		{
			screenOrient = 4;
		}
		
		
		gotStr = prefs.getString("screenMode", "0");
		if (gotStr.equalsIgnoreCase("0"))
		{
			screenMode = 0;
		}
		else if (gotStr.equalsIgnoreCase("1"))
		{
			screenMode = 1;
		}
		else if (gotStr.equalsIgnoreCase("2"))
		{
			screenMode = 2;
		}
		else if (gotStr.equalsIgnoreCase("3"))
		{
			screenMode = 3;
		}
		else if (gotStr.equalsIgnoreCase("4"))
		{
			screenMode = 4;
		}

		frameSkip = Integer.parseInt(prefs.getString("frameSkip", "-1"));
		
		turboSpeed = prefs.getInt("turboSpeed", 8);
		
		enableVibrator = prefs.getBoolean("enableVibrator", true);
		enableVPad = prefs.getBoolean("enableVPad", true);
		vpadAutoLayout = prefs.getBoolean("vpadAutoLayout", true); 
		enablePhysicalKey = prefs.getBoolean("enablePhysicalKey", true);
		enableOneController = prefs.getBoolean("enableOneController", false);

		// Besides key codes, this restores each slot's saved device name and descriptor, which
		// findDeviceSlot then matches against.
		loadKeymaps(context);
				
		// Read back from the values that saveLastDir and resetDefaults write.
		gameListMode = prefs.getInt("PREF_GAMELIST_MODE", 1);
		gameListBoard = prefs.getInt("PREF_LIST_GAMEBOARD", 0);
		gameListType = prefs.getInt("PREF_ELIST_GAMETYPE", 0);
		
		log(logEnabled + " " + enableAudio + " " + enableVibrator + " " + renderMode + " " + 
			screenMode + " " + vpadLayout + " " + screenScale + " " + enablePhysicalKey);
	}
	
	
	/**
	 * Writes the last directory and the current game-list mode, board and type in one commit.
	 */
	public static void saveLastDir(Context context, String lastDir)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putString("LAST_DIR", lastDir);
		editor.putInt("PREF_GAMELIST_MODE", gameListMode);
		editor.putInt("PREF_LIST_GAMEBOARD", gameListBoard);
		editor.putInt("PREF_ELIST_GAMETYPE", gameListType);
		
		editor.commit();
	}
	
	static String getLastDir(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The fallback is baseDir without its trailing slash, for example "/sdcard/fba/" gives
		// "/sdcard/fba".
		return prefs.getString("LAST_DIR", baseDir.substring(0, baseDir.length() - 1));
	}
	
	/**
	 * Returns true when the "firstRun" flag has never been cleared, or when the stored version is
	 * lower than the installed versionCode. In that second case the new version is stored at once,
	 * so the version test passes only once per upgrade. If the package lookup fails, the flag
	 * alone decides.
	 */
	static boolean checkFirstRun(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean firstRun = prefs.getBoolean("firstRun", true);
		
		String pkgName = context.getPackageName();
		
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(pkgName, 0);
			
			if (prefs.getInt("version", 0) < info.versionCode)
			{
				SharedPreferences.Editor editor = prefs.edit();
				
				editor.putInt("version", info.versionCode);
				editor.commit();
				firstRun = true;
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return firstRun;
	}
	
	/* Copy the asset files to the given directory */
	static void extractAssets(Context context, String dir, String names[], boolean overwrite)
	{
		File path = new File(dir);
		if (!path.exists())
		{
			// mkdir creates only the last path level; initPaths has already created the parent
			// directories.
			path.mkdir();
		}
	    AssetManager assetManager = context.getAssets();
    	for (int i = 0; i < names.length; i ++)
    	{
		    try
		    {
				String name = names[i];
				// The assets "n.dat" and "p.dat" are saved under the names "neogeo.zip" and
				// "pgm.zip", but the asset itself is still opened by its original name, names[i].
				if (name.equals("n.dat"))
				{
					name = "neogeo.zip";
				}
				else if (name.equals("p.dat"))
				{
					name = "pgm.zip";
				}
		        File f = new File(dir + name);
		        // When overwrite is false, an existing file is kept, so user copies survive.
		        if (overwrite || !f.exists())
				{
			        // Both streams are closed by try-with-resources, and an IOException for one
			        // asset, such as a missing one, is caught inside the loop, so the remaining
			        // assets are still copied.
			        try (InputStream is = assetManager.open(names[i], AssetManager.ACCESS_BUFFER);
			        		FileOutputStream fos = new FileOutputStream(dir + name))
			        {
						byte[] buffer = new byte[1024];
						int count = 0;
						// read returns -1 at end of stream, which ends the loop.
						while((count = is.read(buffer)) > 0)
						{
							fos.write(buffer, 0, count);
						}
						fos.flush();
			        }
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
    	}
	}

	static void setFirstRun(Context context, boolean firstRun)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putBoolean("firstRun", firstRun);
		editor.commit();
	}
	
	/**
	 * The bundled default pad layouts, extracted to configDir.
	 */
	static final String padFiles[] = {"pad_analog.ini", "pad_digital.ini"};

	/**
	 * Order matters: checkFirstRun runs first, paths must exist before anything is extracted, and
	 * resetDefaults writes preferences before loadPreferences reads them into fields. The
	 * first-run flag is cleared only at the end.
	 */
	public static void initFiles(Context context)
	{
		boolean firstRun = checkFirstRun(context);
		
		try
		{
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}

		initPaths(context);
		
		if (firstRun)
		{
			resetDefaults(context);
		}

		loadPreferences(context);

		String cheatFiles[] = {"cheat.zip", "cheat_en.zip"};
		
		String romFiles[] = {"n.dat", "p.dat"};
		String infoFiles[] = {"listcn.txt", "drvrom.xml"};
		
		extractAssets(context, romDir, romFiles, firstRun);
		
		// Pad layout files are never overwritten, even on a first run.
		extractAssets(context, configDir, padFiles, false);
		extractAssets(context, cheatsDir, cheatFiles, firstRun);
		
		extractAssets(context, infoDir, infoFiles, firstRun);
	
		//extract the icons:
		File iconPath = new File(infoDir + "icon/zzyzzyxx.ico");
		// The presence of this single icon file is taken to mean the icon archive has already been
		// unpacked.
		if (!iconPath.exists() || firstRun)
		{
			RomScanner.extractZip(context.getResources(), "gameicon.zip", infoDir + "icon/");
		}
		
		setFirstRun(context, false);
	}

	public static int[] inputIndexes;
	public static int[] inputValues;

	public static void loadDriverRoms(Context context)
	{
		// Parsing happens only once; after a failure driverRoms stays null, so the next call tries
		// again.
		if (driverRoms != null)
		{
			return;
		}
		File inputFile = new File(infoDir + "drvrom.xml");
		try
		{
			driverRoms = DriverRomParser.parse(new FileInputStream(inputFile));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public static void setOrientation(Context context, int orientation)
	{
		// The context must be an Activity, or the cast throws ClassCastException. Orientation 0
		// and values outside 1..4 leave the requested orientation unchanged.
		Activity activity = (Activity)context;
		switch(orientation)
		{
		case 1:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 3:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		case 4:
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		}
	}

	private final static char hexDigits[] = {
	    '0', '1', '2', '3', '4', '5', '6', '7',
	    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
	};
	
	/**
	 * player must be 0..3. The default string is the 16 defaultKeys joined with "#", each followed
	 * by "#". A stored string that splits into fewer than 16 numbers throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static void loadKeymap(Context context, int player)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		String defaultMap = "";
		for (int i = 0; i < 16; i ++)
		{
			defaultMap += defaultKeys[i] + "#";
		}
		// The value already in memory is the fallback, so a slot that has never been saved keeps
		// "?".
		deviceNames[player] = prefs.getString("device name:" + player, deviceNames[player]);
		if (Build.VERSION.SDK_INT >= 16)
		{
			deviceDescriptors[player] = prefs.getString("device descrip:" + player, deviceDescriptors[player]);
		}
		String keyMap = prefs.getString("keymap:" + player, defaultMap);
		if (keyMap != null)
		{
			// For example, "21#19#22#...#0#" splits into 16 numbers; split drops the trailing
			// empty piece.
			String[] keys = keyMap.split("#");
			for (int i = 0; i < 16; i ++)
			{
				keyMaps[player][i] = Integer.valueOf(keys[i]);
			}
		}
		else
		{
			for (int i = 0; i < 16; i ++)
			{
				keyMaps[player][i] = defaultKeys[i];
			}
		}
	}
	
	static void loadKeymaps(Context context)
	{
		PreferenceManager.getDefaultSharedPreferences(context);
		for (int i = 0; i < 4; i ++)
		{
			loadKeymap(context, i);
		}
	}
	
	/**
	 * Missing preferences load as 0 rather than normalKeyDefaults; resetDefaults stores those
	 * defaults on a first run.
	 */
	static void loadKeyBindings(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		final String savePrefExtKeys[] = {"KEY_EXT1_VAL", "KEY_EXT2_VAL", "KEY_EXT3_VAL", "KEY_EXT4_VAL"};
		for (int i = 0; i < 4; i ++)
		{
			keyBindings[i + 12] = prefs.getInt(savePrefExtKeys[i], 0);
			keyBindingsCopy[i + 12] = keyBindings[i + 12];
		}

		for (int i = 0; i < 6; i ++)
		{
			keyBindings[i + 6] = prefs.getInt("PREF_KEY_NORMAL_" + i, 0);
			keyBindingsCopy[i + 6] = keyBindings[i + 6];
		}
	}
	
	/**
	 * The reverse of loadKeyBindings; it writes only indexes 6..15.
	 */
	static void saveKeyBindings(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		final String savePrefExtKeys[] = {"KEY_EXT1_VAL", "KEY_EXT2_VAL", "KEY_EXT3_VAL", "KEY_EXT4_VAL"};
		for (int i = 0; i < 4; i ++)
		{
			editor.putInt(savePrefExtKeys[i], keyBindings[i + 12]);
		}

		for (int i = 0; i < 6; i ++)
		{
			editor.putInt("PREF_KEY_NORMAL_" + i, keyBindings[i + 6]);
		}
		editor.commit();
	}
	
	/**
	 * Writes the same "#"-terminated format that loadKeymap parses.
	 */
	public static void saveKeymap(Context context, int player)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		String str = "";
		for (int i = 0; i < 16; i ++)
		{
			str += keyMaps[player][i] + "#";
		}
		editor.putString("keymap:" + player, str);
		editor.commit();
	}
	
	/**
	 * Each saveKeymap call commits its own editor.
	 */
	static void saveKeymaps(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		
		for (int player = 0; player < 4; player ++)
		{
			saveKeymap(context, player);
		}
		editor.commit();
	}
	
	/**
	 * Values are stored as strings to match the parsing in loadPreferences.
	 */
	static void saveScreenSettings(Context context)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putString("screenMode", String.valueOf(screenMode));
		editor.putString("frameSkip", String.valueOf(frameSkip));
		
		editor.commit();
	}
	
	/**
	 * Sets defaults both in the fields and in preferences, then clears all four device slots, and
	 * always returns true. filterMode is written from its current field value rather than reset.
	 */
	static boolean resetDefaults(Context context)
	{
		for (int i = 0; i < 4; i ++)
		{
			keyBindings[i + 12] = 0;
			keyBindingsCopy[i + 12] = 0;
		}
	
		for (int i = 0; i < 6; i ++)
		{
			keyBindings[i + 6] = normalKeyDefaults[i];
			keyBindingsCopy[i + 6] = normalKeyDefaults[i];
		}
		
		saveKeyBindings(context);
		
		saveVpadStyle(context, 1);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();

		enableAudio = true;
		renderMode = 1;
		renderQuality = true;
		frameSkip = -1;
		screenOrient = 0;
		screenMode = 0;
		enableVPad = true;
		enableVibrator = false;
		enablePhysicalKey = true;
		// threadCount itself is not stored; loadPreferences recomputes it from countCpus, because
		// autoMultiThread is saved as true below.
		threadCount = 2;
		
		editor.putBoolean("enableAudio", enableAudio);
		
		if (renderMode == 1)
		{
			editor.putBoolean("renderMode", true);
		}
		else
		{
			editor.putBoolean("renderMode", false);
		}
		
		editor.putBoolean("renderQuality", renderQuality);
		editor.putString("filterMode", String.valueOf(filterMode));
		editor.putString("screenOrient", String.valueOf(screenOrient));
		editor.putString("frameSkip", String.valueOf(frameSkip));
		editor.putString("screenMode", String.valueOf(screenMode));
		editor.putBoolean("enableVPad", enableVPad);
		editor.putBoolean("enableVibrator", enableVibrator);
		editor.putBoolean("enablePhysicalKey", enablePhysicalKey);
		editor.putBoolean("hideAds", false);
		editor.putBoolean("vpadPlayer", true);

		editor.putBoolean("autoMultiThread", true);
		editor.putBoolean("PREF_VPAD_ANIMA", true);
		
		editor.putBoolean("analogPretty", false);		
		editor.putBoolean("enableOneController", false);
				
		editor.putString("analogDeadzoneNEW", "2");
		editor.putString("analogExpandzoneNEW", "1");
		editor.putString("buttonExpandzoneNEW", "0");
	
		editor.putBoolean("PREF_IPS_DETAIL2", false);
		editor.putInt("PREF_GAMELIST_MODE", 1);
		editor.putInt("PREF_LIST_GAMEBOARD", 0);
		editor.putInt("PREF_ELIST_GAMETYPE", 0);
		
		String[] str = new String[4];

		// Builds each player's default key map both in keyMaps and as the string format that
		// saveKeymap writes.
		for (int i = 0; i < 4; i ++)
		{
			str[i] = "";
			for (int j = 0; j < 16; j ++)
			{
				keyMaps[i][j] = defaultKeys[j];
				str[i] += keyMaps[i][j] + "#";
			}
		}
		for (int i = 0; i < 4; i ++)
		{
			editor.putString("keymap:" + i, str[i]);
		}
		editor.commit();

		// Each call commits separately and resets that slot's name and descriptor to "?".
		saveDeviceSlot(context, null, 0);
		saveDeviceSlot(context, null, 1);
		saveDeviceSlot(context, null, 2);
		saveDeviceSlot(context, null, 3);
		
		return true;
	}
}
