/*
 * Covers each row of the in-game options grid, and each command of the separate game menu
 * activity, against one FbaActivity built in setUp. row(n) opens the grid with MENU and clicks
 * item n. Tests then advance the core one frame at a time with stepEmu and read the frame count or
 * key values through FbaActivityTest's state probe. This shows whether a dialog paused emulation
 * and whether queued work ran on the next frame. menu() builds GameMenuAct on its own and clicks
 * one button. The ActivityController is kept so tests can pause and resume the game, as happens
 * when another screen comes and goes.
 */
package com.alnofen.fba;

import static org.junit.Assert.*;
import static com.alnofen.fba.FbaActivityTest.core;
import static com.alnofen.fba.FbaActivityTest.frames;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Adapter;
import android.widget.Spinner;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.BrowserAct;
import com.alnofen.emu.GameCheat;
import com.alnofen.emu.GameMenuAct;
import com.alnofen.emu.GameSettingCombiKey;
import com.alnofen.emu.GameSettingScreen;
import com.alnofen.emu.OptionAct;
import com.alnofen.emu.R;
import com.alnofen.newinput.PadSprite;
import com.alnofen.newinput.overlay.InputOverlay;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

/** The options grid over a running game (rows 0 to 11) and the game menu's commands. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
	Application app;
	String rom;
	/**
	 * Kept so tests can drive lifecycle steps such as pause and resume, which a plain activity
	 * reference cannot do.
	 */
	ActivityController<FbaActivity> game;
	FbaActivity activity;
	/**
	 * Reassigned when a test starts the game a second time, so tearDown closes the latest view.
	 */
	FbaView view;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		AppConfig.initFiles(app);
		AppConfig.renderMode = 0;
		AppConfig.saveVpadStyle(app, 3);
		rom = AppConfig.romDir + "mygame.zip";
		Files.write(new File(rom).toPath(), "rom".getBytes());
		// Tests here advance the core with stepEmu instead of firing the surface callbacks, which
		// keeps frame counts exact; only the screenshot test fires them.
		game = Robolectric.buildActivity(FbaActivity.class, new Intent(app, FbaActivity.class).putExtra("romPath", rom));
		activity = game.setup().get();
		idle();
		view = (FbaView) activity.emulatorView;
	}

	@After
	public void tearDown() {
		// Exit clears currentRom, so closing is skipped after a test that has already shut the
		// core down.
		if (AppConfig.currentRom.length() > 0) {
			view.onClose();
		}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	void row(int n) {
		// The grid lives in the options dialog, so the dialog must be showing before an item can
		// be clicked; the same position is passed as the item id.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		assertTrue(activity.optionsMenuDialog.isShowing());
		activity.buttonGrid.performItemClick(null, n, n);
		idle();
	}

	Intent started() {
		// Returns and removes the next queued start, so successive calls see successive intents.
		return shadowOf(activity).getNextStartedActivity();
	}



	static Map<?, ?> slot(AlertDialog d, int i) {
		// Each row of the state dialog is a Map with keys such as StateName, StatePath and
		// StateImage.
		return (Map<?, ?>) d.getListView().getAdapter().getItem(i);
	}

	@Test
	public void saveDialogSavesASlotBetweenFramesAndLoadDialogRestoresIt() throws IOException {
		row(0);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		Adapter slots = save.getListView().getAdapter();
		// Eight slots counted from 0, so index 2 is shown as "Slot 3" once it is filled.
		assertEquals(8, slots.getCount());
		assertEquals("Empty slot", slot(save, 2).get("StateName"));
		// Choosing the row closes the options dialog, and the state dialog now keeps the game
		// paused.
		assertFalse(activity.optionsMenuDialog.isShowing());
		int before = frames();
		view.stepEmu(); // paused while the dialog shows
		assertEquals(before, frames());
		shadowOf(save).clickOnItem(2);
		String state = AppConfig.statesDir + "mygame.2";
		assertFalse(new File(state).exists()); // queued for the emulation thread
		// The queued save runs in the next step before that step's frame, so the state holds frame
		// "before" and the counter moves to before + 1; a PNG thumbnail is written beside it.
		view.stepEmu();
		assertTrue(new File(state).exists());
		assertTrue(new File(state + ".png").exists());
		assertEquals(before + 1, frames());
		// Two more frames take the count to before + 3, so the load below visibly rewinds: back to
		// "before", then one frame gives before + 1.
		view.stepEmu();
		view.stepEmu();

		row(1);
		AlertDialog load = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Slot 3", slot(load, 2).get("StateName"));
		assertEquals(state, slot(load, 2).get("StatePath"));
		assertTrue(slot(load, 2).get("StateImage") instanceof Bitmap);
		// An empty slot gets the drawable resource id instead of a Bitmap.
		assertEquals(R.drawable.emptyscreenshot, slot(load, 0).get("StateImage"));
		shadowOf(load).clickOnItem(2);
		view.stepEmu();
		assertEquals(before + 1, frames()); // restored, then one frame
		// each opening reads the slots' thumbnails again and closes the files
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 30; i++) {
			row(1);
			ShadowAlertDialog.getLatestAlertDialog().cancel();
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);
	}

	@Test
	public void cancellingTheStateDialogResumes() throws IOException {
		row(1);
		int before = frames();
		view.stepEmu();
		assertEquals(before, frames());
		// Cancelling resumes emulation, so the next step advances exactly one frame.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		view.stepEmu();
		assertEquals(before + 1, frames());
	}

	@Test
	public void screenshotGoesToTheNextFreeNumber() throws Exception {
		String shot = AppConfig.screenshotDir + "mygame_";
		// Number 0 is taken, so the next free number is 1.
		Files.write(new File(shot + "0.png").toPath(), new byte[1]);
		row(2);
		assertEquals(app.getString(R.string.reset_game), ShadowToast.getTextOfLatestToast());
		// The shot is only queued at this point; the surface callbacks below start frames so the
		// emulation thread can take it.
		assertEquals(3, view.pendingAction);
		SurfaceView sv = view;
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		for (int i = 0; i < 250 && !new File(shot + "1.png").exists(); i++) {
			Thread.sleep(20);
		}
		assertTrue(new File(shot + "1.png").exists());
		// Exactly one file is written, not one per frame.
		assertFalse(new File(shot + "2.png").exists());
	}

	@Test
	public void searchRowOpensTheBundledSearchPage() throws IOException {
		row(3);
		Intent intent = started();
		assertEquals(BrowserAct.class.getName(), intent.getComponent().getClassName());
		String url = intent.getStringExtra("WEBVIEW_URL");
		// The URL carries the ROM's base name as the search term.
		assertTrue(url, url.startsWith("file:///android_asset/search.htm") && url.contains("mygame"));
		// open throws if search.htm is not among the bundled assets.
		activity.getAssets().open("search.htm").close();
	}

	@Test
	public void specialKeysReachTheCoreOnce() throws IOException {
		row(4);
		activity.computeKeyState();
		// Row 4's key appears as 8192 in player 1's value for one computeKeyState call and is
		// cleared on the next.
		assertEquals(8192, Integer.parseInt(core()[6]));
		activity.computeKeyState();
		assertEquals(0, Integer.parseInt(core()[6]));
		// Two frames first, so the restart below shows up as a drop of the counter to 0.
		view.stepEmu();
		view.stepEmu();
		row(10);
		// Row 10 puts 4096 into speedMode; the next step restarts the core, so the count reads 0
		// and then counts up from there.
		assertEquals(4096, view.speedMode);
		view.stepEmu();
		assertEquals(0, frames()); // the core restarted
		view.stepEmu();
		assertEquals(1, frames());
	}

	@Test
	public void rowsOpenTheirScreens() {
		row(5);
		assertEquals(GameSettingCombiKey.class.getName(), started().getComponent().getClassName());
		row(8);
		assertEquals(OptionAct.class.getName(), started().getComponent().getClassName());
		row(9);
		assertEquals(GameMenuAct.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void anotherScreenPausesTheGameUntilReturn() throws IOException {
		row(8);
		// pause() stands for another screen coming on top of the game.
		game.pause();
		int before = frames();
		view.stepEmu();
		assertEquals(before, frames());
		game.resume();
		view.stepEmu();
		assertEquals(before + 1, frames());
		// the options dialog still showing keeps it paused
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		idle();
		game.pause().resume();
		view.stepEmu();
		assertEquals(before + 1, frames());
	}

	@Test
	public void stateDialogOpenedFromTheGameMenuKeepsTheGamePausedOnReturn() throws IOException {
		row(9);
		game.pause();
		// The state dialog is opened while the game sits paused behind the menu, and it must still
		// be showing and holding the pause after the game resumes.
		menu(R.id.SaveButton);
		game.resume();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		int before = frames();
		view.stepEmu();
		assertEquals(before, frames());
	}

	/** Opens the combo keys from the grid, clicks these views, then saves for this game. */
	void saveCombo(int... ids) {
		row(5);
		// Builds the combo screen from the intent the grid started, so it opens for this game the
		// way the system would open it.
		Activity combo = Robolectric.buildActivity(GameSettingCombiKey.class, started()).setup().get();
		for (int id : ids) {
			combo.findViewById(id).performClick();
		}
		combo.findViewById(R.id.btnCombiKeySaveGame).performClick();
		// Pause then resume stands for returning to the game, which is when the saved combo takes
		// effect.
		game.pause().resume();
	}

	@Test
	public void comboSavedInGameShowsItsPadButtonOnReturn() throws IOException {
		// Index 12 is combo row 1's button, and it stays hidden while that row is empty.
		assertFalse(activity.inputOverlay.buttons[12].visible);
		saveCombo(R.id.imgKeyC1, R.id.imgKeyC4); // X + B
		PadSprite combo1 = activity.inputOverlay.buttons[12];
		assertTrue(combo1.visible);
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, combo1.centerX, combo1.centerY, 0));
		activity.computeKeyState();
		// X (0x40) plus B (0x200) gives 0x240.
		assertEquals(0x240, Integer.parseInt(core()[6]));
		// Clearing the row and saving again hides the button on return.
		saveCombo(R.id.btnCombiKeyClear);
		assertFalse(activity.inputOverlay.buttons[12].visible);
	}

	@Test
	public void cheatsOpenOnlyWithACheatFile() throws IOException {
		row(7);
		assertNull(started());
		assertEquals(app.getString(R.string.no_cheats_exist), ShadowToast.getTextOfLatestToast());
		// A file named after the ROM in cheatsDir is what enables this row.
		Files.write(new File(AppConfig.cheatsDir + "mygame.ini").toPath(), "[Lives]\nOff\nOn\n".getBytes());
		row(7);
		assertEquals(GameCheat.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void padLayoutPopupEditsAndKeepsTheLayout() {
		InputOverlay pad = activity.inputOverlay;
		int alpha = pad.getPadAlpha();
		row(6);
		assertTrue(activity.menuPopup.isShowing());
		android.view.View popup = activity.menuPopup.getContentView();
		// Two alphadec clicks lower the alpha by 20 in total, and one scale-increase click leaves
		// the scale at 1.1.
		popup.findViewById(R.id.alphadec).performClick();
		popup.findViewById(R.id.alphadec).performClick();
		popup.findViewById(R.id.button_scale_increase).performClick();
		assertEquals(alpha - 20, pad.getPadAlpha());
		assertEquals(1.1f, pad.getButtonsScale(), 0.001f);
		// dragging the popup moves it with the finger
		popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		popup.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 45, 25, 0));
		assertEquals(40, activity.popupX);
		assertEquals(20, activity.popupY);
		popup.findViewById(R.id.layout_done).performClick();
		assertFalse(activity.menuPopup.isShowing());
		// the next start loads the changed layout
		InputOverlay next = new InputOverlay(activity);
		next.resize(pad.view.getWidth(), pad.view.getHeight());
		assertEquals(alpha - 20, next.getPadAlpha());
		assertEquals(1.1f, next.getButtonsScale(), 0.001f);
	}

	@Test
	public void padLayoutEditButtonLeavesThePadToBeDragged() {
		row(6);
		// The edit button closes the popup and leaves the overlay in edit mode, so the drag below
		// moves A instead of pressing it.
		activity.menuPopup.getContentView().findViewById(R.id.layout_edit).performClick();
		assertFalse(activity.menuPopup.isShowing());
		PadSprite a = activity.inputOverlay.buttons[7];
		int x = a.centerX - 20, y = a.centerY - 20;
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, a.centerX, a.centerY, 0));
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		assertEquals(0, activity.inputOverlay.keyState);
		// another screen and back keeps the unsaved drag
		game.pause().resume();
		idle();
		assertEquals(x, activity.inputOverlay.buttons[7].centerX);
		assertEquals(y, activity.inputOverlay.buttons[7].centerY);
	}

	@Test
	public void exitClosesTheCoreAndReturnsTheCode() throws IOException {
		// A temporary cheat file in tmpDir that the exit must delete.
		File tmp = new File(AppConfig.tmpDir + "tmpcheat.ini");
		Files.write(tmp.toPath(), "[Lives]\nOff\nOn\n".getBytes());
		row(11);
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		// A "game" extra of 0 marks a normal exit, while the failed-load test gets a nonzero
		// value.
		assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("game", -1));
		assertFalse(tmp.exists());
		assertEquals("", AppConfig.currentRom);
	}

	void menu(int button) {
		// GameMenuAct is built without an intent; each button click finishes it, and the idle lets
		// its command run in the game activity.
		GameMenuAct menu = Robolectric.buildActivity(GameMenuAct.class).setup().get();
		menu.findViewById(button).performClick();
		assertTrue(menu.isFinishing());
		idle();
	}

	@Test
	public void screenSettingsChosenInGameApplyOnReturn() throws Exception {
		menu(R.id.SettingsButton);
		Activity screen = Robolectric.buildActivity(GameSettingScreen.class, started()).setup().get();
		((Spinner) screen.findViewById(R.id.spinScreenRatio)).setSelection(1); // stretch to fill
		idle();
		screen.findViewById(R.id.btnScreenSaveGame).performClick();
		game.pause().resume();
		// drawRect is private, so it is read through reflection; a rectangle covering the whole
		// view means the stretch ratio was applied.
		Field rect = FbaView.class.getDeclaredField("drawRect");
		rect.setAccessible(true);
		assertEquals(new Rect(0, 0, view.getWidth(), view.getHeight()), rect.get(view));
		// the game's next start, with the app's settings read again, fills the view too
		view.onClose();
		AppConfig.loadPreferences(app);
		AppConfig.renderMode = 0;
		view = (FbaView) Robolectric.buildActivity(FbaActivity.class, new Intent(app, FbaActivity.class).putExtra("romPath", rom)).setup().get().emulatorView;
		idle();
		assertEquals(new Rect(0, 0, view.getWidth(), view.getHeight()), rect.get(view));
	}

	@Test
	public void gameMenuCommandsReachTheGame() {
		menu(R.id.SettingsButton);
		assertEquals(GameSettingScreen.class.getName(), started().getComponent().getClassName());
		menu(R.id.HelpButton);
		Intent help = started();
		assertEquals(BrowserAct.class.getName(), help.getComponent().getClassName());
		assertEquals(GameMenuAct.getHelpUrl(), help.getStringExtra("WEBVIEW_URL"));
		menu(R.id.ResetButton);
		// Reset leaves 4096 in pendingKeyState for the next computeKeyState call.
		assertEquals(4096, activity.pendingKeyState);
		menu(R.id.SaveButton);
		assertEquals(8, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		menu(R.id.NetplayButton);
		// The netplay dialog has five items, the same ones NetplayTest picks by index 0 to 4.
		assertEquals(5, ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getCount());
		menu(R.id.ExitButton);
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
	}
}
