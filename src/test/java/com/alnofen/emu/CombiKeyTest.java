/*
 * Tests the combo-key and screen-settings screens and how ConfigWriter stores their values per
 * game or for all games. Each test starts from reset defaults with sf2 loaded. start mimics a ROM
 * load: it sets the current ROM, packs the player and button counts into romInfo, and loads that
 * game's .ini. The saved settings are then checked through AppConfig and ConfigWriter fields.
 */
package com.alnofen.emu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;

import com.alnofen.fba.FbaActivity;
import com.alnofen.fba.FbaEmu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The in-game combo-key and screen settings, and ConfigWriter's per-game files. */
@RunWith(RobolectricTestRunner.class)
public class CombiKeyTest {
	Context app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppConfig.initPaths(app);
		AppConfig.resetDefaults(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Every test begins with sf2 as a 2-player, 4-button game.
		start("sf2", 2, 4);
	}

	/** What the game screen does once a ROM is loaded. */
	static void start(String rom, int players, int buttons) {
		AppConfig.currentRom = AppConfig.romDir + rom + ".zip";
		// Players fill the low byte and buttons start at bit 8. For 2 players and 4 buttons,
		// romInfo is 2 | 4 << 8 = 0x402.
		ConfigWriter.romInfo = players | buttons << 8;
		ConfigWriter.load(RuntimeEnvironment.getApplication(), AppConfig.configDir + rom + ".ini");
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idling lets any work the click posted finish before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int icon(Activity a, int id) {
		// Returns the resource id the icon's drawable was made from, so an on or off image can be
		// compared.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	GameSettingCombiKey combo() {
		return Robolectric.buildActivity(GameSettingCombiKey.class).setup().get();
	}

	@Test
	public void comboSavedForOneGameAppliesToThatGameOnly() {
		GameSettingCombiKey c = combo();
		assertEquals(R.drawable.key1_off, icon(c, R.id.imgKeyC));
		click(c, R.id.imgKeyC1);
		click(c, R.id.imgKeyC2);
		// Tapping C1 and C2 sets bits 0x40 and 0x80 in combo row C, which is keyBindings[12],
		// giving 0xc0.
		assertEquals(0x40 | 0x80, AppConfig.keyBindings[12]);
		assertEquals(R.drawable.key1, icon(c, R.id.imgKeyC));
		assertEquals(R.drawable.key_a, icon(c, R.id.imgKeyC2));
		assertEquals(R.drawable.key_y_off, icon(c, R.id.imgKeyC3));
		c.seekBar.setProgress(5);
		c.checkBox.setChecked(true);
		click(c, R.id.btnCombiKeySaveGame);
		assertTrue(c.isFinishing());

		start("kof", 4, 6);
		// kof has no saved file, so loading it shows the defaults. actionButtonMask has one bit
		// per button: 0x3f for 6 buttons.
		assertEquals(0, AppConfig.keyBindings[12]);
		assertEquals(0, ConfigWriter.extraButtonMask);
		assertEquals(8, ConfigWriter.comboHoldTime);
		assertFalse(ConfigWriter.comboEnabled);
		assertEquals(4, ConfigWriter.playerCount);
		assertEquals(0x3f, ConfigWriter.actionButtonMask);

		// Loading sf2 again restores its saved combo, hold time and enable flag. With 1 player,
		// multiPlayer is false, and 4 buttons give a mask of 0xf.
		start("sf2", 1, 4);
		assertEquals(0xc0, AppConfig.keyBindings[12]);
		assertEquals(0xc0, AppConfig.keyBindingsCopy[12]);
		assertEquals(1, ConfigWriter.extraButtonMask);
		assertEquals(5, ConfigWriter.comboHoldTime);
		assertTrue(ConfigWriter.comboEnabled);
		assertFalse(ConfigWriter.multiPlayer);
		assertEquals(4, ConfigWriter.comboKeyCount);
		assertEquals(0xf, ConfigWriter.actionButtonMask);
	}

	/** The core's key state for player 1 after L2 (combo row 1) is pressed in a started game. */
	static int playWithL2(String rom) throws Exception {
		// Render mode 0 picks the canvas view.
		AppConfig.renderMode = 0; // the canvas view
		// A small placeholder file stands in for the ROM, so the path given to FbaActivity exists.
		Files.write(new File(AppConfig.romDir + rom + ".zip").toPath(), "rom".getBytes());
		FbaActivity game = Robolectric.buildActivity(FbaActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FbaActivity.class).putExtra("romPath", AppConfig.romDir + rom + ".zip")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		game.onKeyDown(KeyEvent.KEYCODE_BUTTON_L2, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2));
		game.computeKeyState();
		File state = new File(AppConfig.tmpDir + "probe.state");
		FbaEmu.saveState(state.getPath());
		// The ROM is unloaded after saving, so the next game starts with no loaded ROM.
		FbaEmu.unloadRom();
		// The state file is whitespace-separated text, and field 6 is read as player 1's key
		// state.
		return Integer.parseInt(new String(Files.readAllBytes(state.toPath())).trim().split("\\s+")[6]);
	}

	@Test
	public void savedForOneGameAppliesWhenThatGameStarts() throws Exception {
		AppConfig.initFiles(app);
		GameSettingCombiKey c = combo();
		click(c, R.id.imgKeyC1);
		click(c, R.id.imgKeyC2);
		click(c, R.id.btnCombiKeySaveGame);
		GameSettingScreen s = Robolectric.buildActivity(GameSettingScreen.class).setup().get();
		((Spinner) s.findViewById(R.id.spinScreenRatio)).setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		click(s, R.id.btnScreenSaveGame);
		// kof98 has no saved settings, so L2 sends nothing and the screen mode stays 0. sf2 gets
		// its saved 0xc0 and mode 3.
		assertEquals(0, playWithL2("kof98"));
		assertEquals(0, AppConfig.screenMode);
		assertEquals(0xc0, playWithL2("sf2"));
		assertEquals(3, AppConfig.screenMode);
	}

	@Test
	public void comboSavedForAllGames() {
		GameSettingCombiKey c = combo();
		View rowX = c.findViewById(R.id.linearX);
		// Row X stays hidden until viewMore is tapped, and viewMore then hides itself.
		assertEquals(View.GONE, rowX.getVisibility());
		click(c, R.id.viewMore);
		assertEquals(View.VISIBLE, rowX.getVisibility());
		assertEquals(View.GONE, c.findViewById(R.id.viewMore).getVisibility());
		// button X's row: X (the default) off, A on
		assertEquals(R.drawable.key_x, icon(c, R.id.imgKeyX1));
		click(c, R.id.imgKeyX1);
		click(c, R.id.imgKeyX2);
		click(c, R.id.imgKeyF6);
		c.seekBar.setProgress(3);
		click(c, R.id.btnCombiKeySaveAll);
		// Saving for all games writes these preference keys: 0x80 for row X, 0x800 for F6 and the
		// hold time 3.
		assertEquals(0x80, prefs.getInt("PREF_KEY_NORMAL_0", -1));
		assertEquals(0x800, prefs.getInt("KEY_EXT4_VAL", -1));
		assertEquals(3, prefs.getInt("turboSpeed", -1));

		// Clearing keyBindings[6] first proves that the 0x80 after start comes from the saved
		// preferences.
		AppConfig.keyBindings[6] = 0;
		start("kof", 2, 6);
		assertEquals(0x80, AppConfig.keyBindings[6]);
		assertEquals(0x800, AppConfig.keyBindings[15]);
		assertEquals(8, ConfigWriter.extraButtonMask);
		assertEquals(3, ConfigWriter.comboHoldTime);
	}

	@Test
	public void clearResetsRowsToTheGamesButtons() {
		start("sf2", 2, 2);
		// Row D gets bits 0x40 and 0x800, and row Y gets 0x200. Each bit lights the matching key
		// icon.
		AppConfig.keyBindings[13] = 0x40 | 0x800;
		AppConfig.keyBindings[8] = 0x200;
		GameSettingCombiKey c = combo();
		// any shared bit marks a key
		assertEquals(R.drawable.key_x, icon(c, R.id.imgKeyD1));
		assertEquals(R.drawable.key_r, icon(c, R.id.imgKeyD6));
		assertEquals(R.drawable.key_b, icon(c, R.id.imgKeyY4));
		assertEquals(R.drawable.key_y, icon(c, R.id.imgKeyY));
		click(c, R.id.btnCombiKeyClear);
		// Clear empties row D and, for a 2-button game, sets rows 6 and 7 back to 0x40 and 0x80
		// and rows 8 to 11 to 0.
		assertEquals(0, AppConfig.keyBindings[13]);
		assertEquals(0x40, AppConfig.keyBindings[6]);
		assertEquals(0x80, AppConfig.keyBindings[7]);
		for (int i = 8; i < 12; i++) {
			assertEquals(0, AppConfig.keyBindings[i]);
		}
		assertEquals(R.drawable.key2_off, icon(c, R.id.imgKeyD));
		assertEquals(R.drawable.key_y_off, icon(c, R.id.imgKeyY));
		assertEquals(R.drawable.key_a, icon(c, R.id.imgKeyA));
		assertFalse(c.isFinishing());
		// a tap outside closes
		c.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -100, -100, 0));
		assertTrue(c.isFinishing());
	}

	@Test
	public void screenSettingsSaveForAllAndForOneGame() {
		GameSettingScreen s = Robolectric.buildActivity(GameSettingScreen.class).setup().get();
		Spinner ratio = (Spinner) s.findViewById(R.id.spinScreenRatio);
		Spinner skip = (Spinner) s.findViewById(R.id.spinScreenFrameSkip);
		assertEquals(0, skip.getSelectedItemPosition());
		ratio.setSelection(3);
		skip.setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, s.firstSelection);
		// frame skip is stored as position - 1
		assertEquals(2, s.secondSelection);
		click(s, R.id.btnScreenSaveGame);
		assertTrue(s.isFinishing());
		assertEquals(3, AppConfig.screenMode);

		start("kof", 2, 4);
		assertEquals(0, AppConfig.screenMode);
		// kof has no saved screen file, so it gets mode 0 and a frame skip of -1.
		assertEquals(-1, AppConfig.frameSkip);
		start("sf2", 2, 4);
		assertEquals(3, AppConfig.screenMode);
		assertEquals(2, AppConfig.frameSkip);

		s = Robolectric.buildActivity(GameSettingScreen.class).setup().get();
		ratio = (Spinner) s.findViewById(R.id.spinScreenRatio);
		skip = (Spinner) s.findViewById(R.id.spinScreenFrameSkip);
		assertEquals(3, skip.getSelectedItemPosition());
		click(s, R.id.btnScreenClear);
		assertEquals(0, ratio.getSelectedItemPosition());
		// Clear returns both spinners to position 0, so the frame skip becomes -1.
		assertEquals(-1, s.secondSelection);
		ratio.setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		click(s, R.id.btnScreenSaveAll);
		// Saving for all games stores both values as strings, and they then apply to games without
		// their own file, such as kof.
		assertEquals("2", prefs.getString("screenMode", null));
		assertEquals("-1", prefs.getString("frameSkip", null));
		assertEquals(2, AppConfig.screenMode);
		start("kof", 2, 4);
		assertEquals(2, AppConfig.screenMode);
	}
}
