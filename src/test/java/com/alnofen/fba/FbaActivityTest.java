/*
 * Drives FbaActivity under Robolectric against a small ROM file, and reads back what the core
 * received by having FbaEmu save its state to a probe file and splitting it into tokens. Each test
 * starts the activity through start(), which runs setup and drains the main looper so posted work
 * is done before any assertion. Touches go to the input overlay's view and physical keys go to
 * onKeyDown or onKeyUp. computeKeyState then pushes the resulting key bits into the core. Tests
 * that need frames to advance fire the surface callbacks and poll the frame count with waitFor.
 */
package com.alnofen.fba;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.ConfigWriter;
import com.alnofen.newinput.PadSprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FbaActivityTest {
	Application app;
	String rom;
	/**
	 * Holds the activity of whichever test called start, so tearDown can close its emulator; it
	 * stays null if a test never starts one.
	 */
	FbaActivity activity;

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		// Called before any AppConfig directory field is read below, since every path in these
		// tests is built from them.
		AppConfig.initFiles(app);
		AppConfig.renderMode = 0; // the canvas view; the GL view needs a GPU
		// With style 3 the overlay has a dpad sprite at buttons[1]; the analog test switches to
		// style 1, where buttons[1] is null.
		AppConfig.saveVpadStyle(app, 3); // digital pad
		// Every test begins with the touch pad driving player 1; the player-button test moves it
		// to slot 1.
		AppConfig.padSlot = 0;
		rom = AppConfig.romDir + "mygame.zip";
		// Only the file's presence and its base name mygame matter here; state, config and
		// screenshot names are all derived from that name.
		Files.write(new File(rom).toPath(), "rom".getBytes());
	}

	@After
	public void tearDown() {
		// A failed load leaves currentRom empty, as the failed-load test asserts, and then there
		// is no running emulator to close.
		if (activity != null && AppConfig.currentRom.length() > 0) {
			activity.emulatorView.onClose();
		}
	}

	FbaActivity start(String path) {
		// startMode 0 is a plain start; the saved-state test passes startMode 1 with a statePath
		// instead.
		return start(new Intent(app, FbaActivity.class).putExtra("romPath", path).putExtra("startMode", 0));
	}

	FbaActivity start(Intent intent) {
		// setup() runs create, start and resume; idling the main looper afterwards runs what the
		// activity posted, such as dismissing the loading dialog.
		activity = Robolectric.buildActivity(FbaActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The core's saved state: its frame count and the key values it was handed. */
	static String[] core() throws IOException {
		// A saved state reads like "fbastate rom mygame frame 42 keys 0 0 …", so after splitting
		// on whitespace token 4 is the frame count and tokens from 6 on are the key values, one
		// per player.
		File f = new File(AppConfig.tmpDir + "probe.state");
		FbaEmu.saveState(f.getPath());
		return new String(Files.readAllBytes(f.toPath())).trim().split("\\s+");
	}

	static int frames() throws IOException {
		return Integer.parseInt(core()[4]);
	}

	static int coreKeys(int player) throws IOException {
		// Player 0 is token 6 and player 1 is token 7, in the order the keys follow the word
		// "keys".
		return Integer.parseInt(core()[6 + player]);
	}

	void touch(int action, PadSprite s) {
		// A single-pointer event at the sprite's center lands on that sprite wherever the layout
		// has placed it.
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, s.centerX, s.centerY, 0));
	}

	boolean key(int action, int code, InputDevice device) {
		// The device id goes into the event and the shadow's device is set as well, because the
		// player a key drives is chosen by its device; null gives id -1 and no device.
		KeyEvent e = new KeyEvent(0, 0, action, code, 0, 0, device == null ? -1 : device.getId(), 0);
		shadowOf(e).setDevice(device);
		// Returns whether the activity handled the key; the physical-keys test expects false for
		// volume up.
		return action == KeyEvent.ACTION_DOWN ? activity.onKeyDown(code, e) : activity.onKeyUp(code, e);
	}

	static boolean waitFor(java.util.concurrent.Callable<Boolean> c) throws Exception {
		// Polls up to 250 times at 20 ms, about 5 s, because frames run on another thread; the
		// final call after the loop decides the result, so a condition that turns true on the last
		// try still passes.
		for (int i = 0; i < 250 && !c.call(); i++) {
			Thread.sleep(20);
		}
		return c.call();
	}

	@Test
	public void startedRomRunsAndTheCoreGetsThePadKeys() throws Exception {
		start(rom);
		assertEquals(rom, AppConfig.currentRom);
		assertFalse(activity.loadingDialog.isShowing());
		assertTrue(activity.emulatorView instanceof FbaView);
		SurfaceView view = (SurfaceView) activity.emulatorView;
		// The fake surface holder never reports a surface by itself, so its callbacks are fired by
		// hand before waiting for frames.
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
		}
		touch(MotionEvent.ACTION_DOWN, activity.inputOverlay.buttons[7]); // A
		// Waiting past frame 5 shows the A bit 0x80 reached the core while frames were running,
		// not only through one direct call.
		assertTrue(waitFor(() -> frames() > 5 && coreKeys(0) == 0x80));
		touch(MotionEvent.ACTION_UP, activity.inputOverlay.buttons[7]);
		assertTrue(waitFor(() -> coreKeys(0) == 0));
	}

	@Test
	public void failedLoadReturnsTheErrorToTheDetailsScreen() {
		// Nothing exists at gone.zip, so loading fails.
		start(AppConfig.romDir + "gone.zip");
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
		// A nonzero "game" extra carries the error back; a normal exit returns 0 there.
		assertNotEquals(0, shadowOf(activity).getResultIntent().getIntExtra("game", 0));
		assertFalse(activity.loadingDialog.isShowing());
		assertEquals("", AppConfig.currentRom);
	}

	@Test
	public void startModeOneLoadsTheSavedState() throws IOException {
		String state = AppConfig.statesDir + "mygame.1";
		// Sixteen " 0" entries make every key value zero, and frame 42 is what frames() must read
		// once the state has loaded.
		Files.write(new File(state).toPath(), ("fbastate\nrom mygame\nframe 42\nkeys" + " 0".repeat(16)).getBytes());
		start(new Intent(app, FbaActivity.class).putExtra("romPath", rom).putExtra("startMode", 1)
				.putExtra("statePath", state));
		assertEquals(0, activity.exitCode);
		assertEquals(42, frames());
	}

	@Test
	public void padTouchesBecomeKeyBitsOfThePadsPlayer() throws IOException {
		start(rom);
		PadSprite dpad = activity.inputOverlay.buttons[1];
		// right edge of the dpad, then its top-right corner (a diagonal)
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				dpad.bounds.right - 4, dpad.centerY, 0));
		// Touches only update the overlay; computeKeyState moves its bits into the core, so it is
		// called before each check.
		activity.computeKeyState();
		assertEquals(0x08, coreKeys(0));
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
				dpad.bounds.right - 4, dpad.bounds.top + 4, 0));
		activity.computeKeyState();
		// 0x08 is right and 0x01 is up, so the top-right corner sets both bits, 0x09.
		assertEquals(0x08 | 0x01, coreKeys(0));
		touch(MotionEvent.ACTION_UP, dpad);
		// the player button moves the pad to player 2 (ROM of 2 players)
		touch(MotionEvent.ACTION_DOWN, activity.inputOverlay.buttons[17]);
		touch(MotionEvent.ACTION_UP, activity.inputOverlay.buttons[17]);
		// padSlot counts from 0, so 1 is player 2.
		assertEquals(1, AppConfig.padSlot);
		touch(MotionEvent.ACTION_DOWN, activity.inputOverlay.buttons[4]); // start
		activity.computeKeyState();
		assertEquals(0, coreKeys(0));
		// The start bit 0x20 now lands in the second key value, and the first value stays clear.
		assertEquals(0x20, coreKeys(1));
	}

	@Test
	public void physicalKeysGoToTheirDevicesPlayer() throws IOException {
		start(rom);
		InputDevice pad2 = new InputDevice.Builder().setId(7).setName("pad two").setDescriptor("pad-two").build();
		// Binds this device to player 2 after the activity has started, so the slot is looked up
		// for each key event, not once at startup.
		AppConfig.saveDeviceSlot(app, pad2, 1);
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, pad2));
		assertTrue(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, pad2));
		activity.computeKeyState();
		// A (0x80) plus left (0x04) gives 0x84, and it appears only in player 2's value.
		assertEquals(0x80 | 0x04, coreKeys(1));
		assertEquals(0, coreKeys(0));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, pad2);
		activity.computeKeyState();
		// Releasing A clears only its own bit, so left (0x04) is still held.
		assertEquals(0x04, coreKeys(1));
		assertFalse(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, pad2));
	}

	@Test
	public void comboRowsHoldAndRepeatAndSpecialKeysGoOnce() throws IOException {
		// the ROM's own settings: combo row 1 = A + B (on L2), held 2 frames
		Files.write(new File(AppConfig.configDir + "mygame.ini").toPath(), "key12=640\nholdTime=2\nturbo=false\n".getBytes());
		start(rom);
		// A pending key value is added to a single computeKeyState call: 4096 shows up together
		// with the combo on the first call and is gone on the next.
		activity.pendingKeyState = 4096;
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2, null);
		activity.computeKeyState();
		assertEquals(4096 | 0x280, coreKeys(0));
		key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_L2, null);
		activity.computeKeyState(); // held for the hold time after release
		assertEquals(0x280, coreKeys(0));
		activity.computeKeyState();
		assertEquals(0, coreKeys(0));
		// turbo: on and off for the hold time while held
		ConfigWriter.comboEnabled = true;
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_L2, null);
		int[] seen = new int[6];
		for (int i = 0; i < 6; i++) {
			activity.computeKeyState();
			seen[i] = coreKeys(0);
		}
		assertArrayEquals(new int[] {0x280, 0x280, 0, 0, 0x280, 0x280}, seen);
	}

	@Test
	public void optionsDialogTogglePausesAndResumes() throws Exception {
		start(rom);
		SurfaceView view = (SurfaceView) activity.emulatorView;
		for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(view.getHolder());
		}
		assertTrue(waitFor(() -> frames() > 2));
		// MENU opens the options dialog, and idling lets its show run.
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.optionsMenuDialog.isShowing());
		// The first sleep lets a frame already under way finish; the frame count must then stay
		// put for the next 200 ms.
		Thread.sleep(100);
		int paused = frames();
		Thread.sleep(200);
		assertEquals(paused, frames());
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.optionsMenuDialog.isShowing());
		// Closing the dialog with BACK must let frames advance again.
		assertTrue(waitFor(() -> frames() > paused + 2));
		// a key on the dialog cancels it, which resumes as well
		key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, null);
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling has to resume emulation the same way BACK does.
		activity.optionsMenuDialog.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		int resumed = frames();
		assertTrue(waitFor(() -> frames() > resumed + 2));
	}

	@Test
	public void editedPadLayoutIsSavedAndReloaded() {
		start(rom);
		PadSprite a = activity.inputOverlay.buttons[7];
		int x = a.centerX - 20, y = a.centerY - 20;
		// In edit mode a drag moves the sprite instead of pressing it.
		activity.inputOverlay.setEditMode(true);
		touch(MotionEvent.ACTION_DOWN, a);
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
		assertEquals(0, activity.inputOverlay.keyState); // editing presses no key
		// Leaving edit mode writes the layout to a file whose name includes the digital pad style
		// set in setUp.
		activity.inputOverlay.setEditMode(false);
		assertTrue(new File(AppConfig.configDir + "skin_default_port_pad_digital.ini").exists());
		// reload reads that file back, so seeing the moved center confirms the save and load round
		// trip.
		activity.inputOverlay.reload();
		assertEquals(x, activity.inputOverlay.buttons[7].centerX);
		assertEquals(y, activity.inputOverlay.buttons[7].centerY);
	}

	@Test
	public void analogStickTouchesGiveDirections() throws IOException {
		AppConfig.saveVpadStyle(app, 1); // the default: analog
		start(rom);
		PadSprite stick = activity.inputOverlay.analogStick;
		// The analog style has no dpad sprite at index 1.
		assertNull(activity.inputOverlay.buttons[1]);
		// A touch 50 px right of center is outside the dead zone and maps to right, 0x08.
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				stick.centerX + 50, stick.centerY, 0));
		activity.computeKeyState();
		assertEquals(0x08, coreKeys(0));
		activity.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE,
				stick.centerX + 2, stick.centerY, 0)); // dead zone
		activity.computeKeyState();
		assertEquals(0, coreKeys(0));
	}
}
