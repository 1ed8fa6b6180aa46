/*
 * Tests the settings screen and the key-mapping screens behind it, working through rows and
 * dialogs as a user would. setUp sets paths and resets defaults, so each test starts from default
 * preferences. tap() finds a preference row by key and clicks it, and choose() picks an item in
 * the latest dialog. find() searches a view tree depth-first for the first view of a given class.
 * The tests check that choices reach AppConfig when the screen pauses, the skin dialog, clearing
 * settings and per-game .ini files, binding a player 2 key through DefineKeys, KeyMapAct and
 * KeySelect, and matching input devices to player slots.
 */
package com.alnofen.emu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alnofen.fba.FbaActivity;
import com.alnofen.fba.FbaEmu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** The settings screen: preferences, skin choice, clearing and key mapping. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	Context app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		AppConfig.initPaths(app);
		AppConfig.resetDefaults(app);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the preference row with this key, as the user does. */
	static void tap(OptionAct act, String key) {
		ListView list = act.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				idle();
				return;
			}
		}
		// Fails when no row has the key, so a renamed preference shows up as a failure instead of
		// a silent no-op.
		fail("no preference " + key);
	}

	static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	ActivityController<OptionAct> open() {
		ActivityController<OptionAct> c = Robolectric.buildActivity(OptionAct.class).setup();
		idle();
		return c;
	}

	@Test
	public void changedPreferencesApplyAtNextStart() {
		ActivityController<OptionAct> c = open();
		OptionAct act = c.get();
		tap(act, "screenMode");
		// Each choice is a dialog index; the expected values after pause (screenMode "3",
		// frameSkip -1, turboSpeed 12, filterMode 2) are what those items store.
		choose(3);
		tap(act, "frameSkip");
		choose(0);
		tap(act, "turboSpeed");
		choose(5);
		// enableAudio is a checkbox row, so a tap turns it off.
		tap(act, "enableAudio");
		tap(act, "filterMode");
		choose(1);
		// These fields are cleared so that values seen after pause can only come from reloading
		// preferences.
		AppConfig.screenMode = 0;
		AppConfig.turboSpeed = 0;
		// leaving the screen reloads them for the next game start
		c.pause();
		assertEquals("3", prefs.getString("screenMode", null));
		assertEquals(12, prefs.getInt("turboSpeed", 0));
		assertEquals(3, AppConfig.screenMode);
		assertEquals(-1, AppConfig.frameSkip);
		assertEquals(12, AppConfig.turboSpeed);
		assertEquals(2, AppConfig.filterMode);
		assertFalse(AppConfig.enableAudio);
	}

	@Test
	public void skinDialogListsBuiltInAndCustomSkins() throws Exception {
		File skin = new File(AppConfig.skinDir + "neon");
		skin.mkdirs();
		// A custom skin folder holding ANALOG.png is listed after the four built-in skins, and its
		// type is recorded as "analog".
		new File(skin, "ANALOG.png").createNewFile();
		OptionAct act = open().get();
		tap(act, "vpadSkin");
		AlertDialog dialog = act.dialog;
		assertTrue(dialog.isShowing());
		ListView list = findList(dialog);
		// Four built-ins plus "neon" make five entries, with "neon" at index 4.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("neon", list.getAdapter().getItem(4));
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		// Picking closes the dialog and stores the style index with the skin's path and type.
		assertFalse(dialog.isShowing());
		assertEquals(4, AppConfig.getVpadStyle(app));
		assertEquals(skin.getAbsolutePath(), prefs.getString("PREF_CUSTOM_SKIN_PATH", null));
		assertEquals("analog", prefs.getString("PREF_CUSTOM_SKIN_TYPE", null));
		tap(act, "vpadSkin");
		list = findList(act.dialog);
		// Picking built-in entry 2 afterwards moves the style back to 2.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		assertEquals(2, AppConfig.getVpadStyle(app));
	}

	static ListView findList(AlertDialog dialog) {
		return find(dialog.getWindow().getDecorView(), ListView.class);
	}

	/**
	 * Returns v itself when it matches, else the first match among its children in order, else
	 * null.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void clearSettingsRestoresDefaultsAndRemovesIniFiles() throws Exception {
		AppConfig.initFiles(app);
		AppConfig.renderMode = 0; // the canvas view
		File layout = new File(AppConfig.configDir + "global_port_pad_digital.ini");
		Files.write(layout.toPath(), "[BUTTON_A]".getBytes());
		// A custom screen mode, a full player 1 keymap and a device for slot 1 are set so clearing
		// can be shown to undo each.
		prefs.edit().putString("screenMode", "3").putString("keymap:0", "1#2#3#4#5#6#7#8#9#10#11#12#13#14#15#16#").commit();
		AppConfig.saveDeviceSlot(app, InputDeviceBuilder.newBuilder().setName("Pad").build(), 1);
		File ini = new File(AppConfig.configDir + "sf2.ini");
		// A per-game .ini must go while other files in configDir stay.
		File other = new File(AppConfig.configDir + "notes.txt");
		Files.write(ini.toPath(), "screenMode=2".getBytes());
		Files.write(other.toPath(), "x".getBytes());
		OptionAct act = open().get();
		tap(act, "clearSettings");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(act.isFinishing());
		assertEquals("0", prefs.getString("screenMode", null));
		assertFalse(ini.exists());
		assertTrue(other.exists());
		assertFalse(layout.exists());
		// the next game starts with the bundled default pad (laying it out failed without one)
		String rom = AppConfig.romDir + "mygame.zip";
		Files.write(new File(rom).toPath(), "rom".getBytes());
		assertFalse(Robolectric.buildActivity(FbaActivity.class, new Intent(app, FbaActivity.class).putExtra("romPath", rom)).setup().get().isFinishing());
		idle();
		FbaEmu.unloadRom();
		AppConfig.loadKeymaps(app);
		// After clearing, player 1 key 7 is the default again and slot 1 has no device, shown as
		// "?".
		assertEquals(AppConfig.defaultKeys[7], AppConfig.keyMaps[0][7]);
		assertEquals("?", AppConfig.deviceNames[1]);
	}

	@Test
	public void player2KeyIsBoundThroughKeySelect() {
		// The name and descriptor that the test expects to be saved for slot 1.
		InputDevice pad = InputDeviceBuilder.newBuilder().setId(7).setName("Pad Two").setDescriptor("d2").build();
		OptionAct act = open().get();
		tap(act, "defineKeys");
		Intent toDefine = shadowOf(act).getNextStartedActivity();
		assertEquals(DefineKeys.class.getName(), toDefine.getComponent().getClassName());
		DefineKeys define = Robolectric.buildActivity(DefineKeys.class, toDefine).setup().get();
		// Player 2's row shows "?" until a device is bound.
		assertEquals("Player 2: ?", define.getListAdapter().getItem(1));
		define.getListView().performItemClick(null, 1, 1);
		Intent toMap = shadowOf(define).getNextStartedActivity();
		assertEquals(1, toMap.getIntExtra("playerIndex", -1));
		ActivityController<KeyMapAct> mapC = Robolectric.buildActivity(KeyMapAct.class, toMap).setup();
		KeyMapAct map = mapC.get();
		// Row 7 is the A button, mapped by default to BUTTON_A.
		assertEquals("A: BUTTON_A", map.getListAdapter().getItem(7));
		map.getListView().performItemClick(null, 7, 7);
		Intent toSelect = shadowOf(map).getNextStartedActivity();
		KeySelect select = Robolectric.buildActivity(KeySelect.class, toSelect).setup().get();
		assertEquals("Press a key: A", select.getTitle().toString());
		KeyEvent press = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Q);
		shadowOf(press).setDevice(pad);
		// Sent to the focused view, as a real press arrives, with the pad set as its source
		// device.
		select.getWindow().getDecorView().findFocus().dispatchKeyEvent(press);
		assertTrue(select.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		// The result is handed to the map screen by hand, since nothing here delivers it.
		shadowOf(map).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("A: Q", map.getListAdapter().getItem(7));
		// Destroying the map screen saves player 2's keymap, which keeps defaults in its first
		// entries, together with the pad's name and descriptor.
		mapC.pause().stop().destroy();
		assertTrue(prefs.getString("keymap:1", "").startsWith(
			AppConfig.defaultKeys[0] + "#" + AppConfig.defaultKeys[1] + "#"));
		assertEquals("Pad Two", prefs.getString("device name:1", null));
		assertEquals("d2", prefs.getString("device descrip:1", null));
		AppConfig.keyMaps[1][7] = 0;
		AppConfig.loadKeymaps(app);
		// Zeroing the in-memory key before loadKeymaps shows that Q came from preferences, while
		// player 1 keeps the default.
		assertEquals(KeyEvent.KEYCODE_Q, AppConfig.keyMaps[1][7]);
		assertEquals(AppConfig.defaultKeys[7], AppConfig.keyMaps[0][7]);
		// the pad's keys now go to player 2
		assertEquals(1, AppConfig.findDeviceSlot(pad));
		shadowOf(define).receiveResult(toMap, Activity.RESULT_OK, null);
		assertEquals("Player 2: Pad Two", define.getListAdapter().getItem(1));
	}

	@Test
	public void keySelectClearSetsNoneAndCancelKeeps() {
		ActivityController<KeyMapAct> mapC = Robolectric.buildActivity(KeyMapAct.class).setup();
		KeyMapAct map = mapC.get();
		// Row 9 is the B button.
		map.getListView().performItemClick(null, 9, 9);
		Intent toSelect = shadowOf(map).getNextStartedActivity();
		KeySelect select = Robolectric.buildActivity(KeySelect.class, toSelect).setup().get();
		find(select.getWindow().getDecorView(), CancelButton.class).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
		// Cancel returns RESULT_CANCELED, so the mapping stays BUTTON_B.
		shadowOf(map).receiveResult(toSelect, Activity.RESULT_CANCELED, shadowOf(select).getResultIntent());
		assertEquals("B: BUTTON_B", map.getListAdapter().getItem(9));
		map.getListView().performItemClick(null, 9, 9);
		toSelect = shadowOf(map).getNextStartedActivity();
		select = Robolectric.buildActivity(KeySelect.class, toSelect).setup().get();
		// The clear button returns OK with key 0, shown as "?" and stored as 0 in the
		// '#'-separated keymap.
		find(select.getWindow().getDecorView(), ClearKeyButton.class).performClick();
		shadowOf(map).receiveResult(toSelect, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("B: ?", map.getListAdapter().getItem(9));
		assertEquals(0, AppConfig.keyMaps[0][9]);
		mapC.pause().stop().destroy();
		assertTrue(prefs.getString("keymap:0", "").contains("#0#"));
	}

	@Test
	public void deviceSlotsMatchByDescriptorThenName() {
		InputDevice a = InputDeviceBuilder.newBuilder().setId(3).setName("Pad").setDescriptor("a").build();
		InputDevice b = InputDeviceBuilder.newBuilder().setId(4).setName("Pad").setDescriptor("b").build();
		AppConfig.saveDeviceSlot(app, a, 0);
		AppConfig.saveDeviceSlot(app, b, 2);
		// Both pads are named "Pad", so each is told apart by its descriptor and finds its own
		// slot; a null device finds -1.
		assertEquals(2, AppConfig.findDeviceSlot(b));
		assertEquals(0, AppConfig.findDeviceSlot(a));
		assertEquals(-1, AppConfig.findDeviceSlot(null));
		// Saving null into slot 2 writes "?" as the name, so b no longer matches there and falls
		// back to slot 0, which a holds under the same name.
		AppConfig.saveDeviceSlot(app, null, 2);
		assertEquals("?", prefs.getString("device name:2", null));
		assertEquals(0, AppConfig.findDeviceSlot(b));
	}
}
