/*
 * Drives the cheat picker over a game that the core has loaded, and checks toggling, option
 * choice, reset and what reaches the core. setUp writes a ROM and a cheat .ini with three cheats,
 * initializes the core, and starts the game activity. Only after that does it open the picker, so
 * the picker reads its cheats from a running game. tearDown unloads and deinitializes the core and
 * clears the current ROM, so each test starts fresh. The tests see what the core holds by saving a
 * state file and searching its text for the "cheats" line.
 */
package com.alnofen.emu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.alnofen.fba.FbaActivity;
import com.alnofen.fba.FbaEmu;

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

/** The cheat picker over a running game: the core's cheats, toggling, options, reset. */
@RunWith(RobolectricTestRunner.class)
public class GameCheatTest {
	/**
	 * The picker under test, built in setUp after the game activity so it sees that game's cheats.
	 */
	GameCheat cheat;

	@Before
	public void setUp() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		AppConfig.initFiles(app);
		AppConfig.renderMode = 0;
		String rom = AppConfig.romDir + "mygame.zip";
		Files.write(new File(rom).toPath(), "rom".getBytes());
		// Three sections that the tests index 0, 1 and 2: "Infinite lives" (Off, On), "Start
		// level" (Off, Level 2, Level 3) and "Big heads" (On only); the missing blank line before
		// "Big heads" still yields three cheats, as cheatCount shows.
		Files.write(new File(AppConfig.cheatsDir + "mygame.ini").toPath(),
				"[Infinite lives]\nOff\nOn\n\n[Start level]\nOff\nLevel 2\nLevel 3\n[Big heads]\nOn\n".getBytes());
		// as the details screen does before it starts the game
		FbaEmu.soInit(0, AppConfig.gameListMode, AppConfig.romDir, "mygame", AppConfig.cacheDir, app);
		Robolectric.buildActivity(FbaActivity.class,
				new Intent(app, FbaActivity.class).putExtra("romPath", rom)).setup();
		// Runs the work the game activity posted during setup before the picker is built on top of
		// it.
		idle();
		cheat = Robolectric.buildActivity(GameCheat.class).setup().get();
		idle();
	}

	@After
	public void tearDown() {
		FbaEmu.unloadRom();
		FbaEmu.deinit();
		AppConfig.currentRom = "";
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Left compound drawable of button i, which the picker swaps among disabledDrawable,
	 * enabledDrawable and otherEnabledDrawable.
	 */
	Drawable icon(int i) {
		return cheat.cheatButtons[i].getCompoundDrawables()[0];
	}

	@Test
	public void togglesCheatsAndPicksTheirOptions() throws IOException {
		assertEquals(3, cheat.cheatCount);
		assertEquals("Start level", cheat.cheatButtons[1].getText().toString());
		assertSame(cheat.disabledDrawable, icon(0));

		cheat.cheatButtons[0].performClick();
		idle();
		assertTrue(cheat.cheatEnabled[0]);
		assertSame(cheat.enabledDrawable, icon(0));
		assertEquals(1, cheat.cheatOptions[0]); // enabling picks the first "on" option
		assertEquals("Infinite lives: On", cheat.cheatButtons[0].getText().toString());

		cheat.cheatButtons[1].performClick();
		idle();
		// "Start level" lists all three options, Off included, so setSelection(2) gives option
		// index 2, "Level 3".
		assertEquals(3, cheat.optionSpinner.getAdapter().getCount());
		cheat.optionSpinner.setSelection(2);
		idle();
		assertEquals(2, cheat.cheatOptions[1]);
		assertEquals("Start level: Level 3", cheat.cheatButtons[1].getText().toString());
		assertSame(cheat.otherEnabledDrawable, icon(0)); // the other enabled cheat

		cheat.cheatButtons[0].performClick(); // off again
		idle();
		assertFalse(cheat.cheatEnabled[0]);
		// Turning a cheat off also puts its option back to 0.
		assertEquals(0, cheat.cheatOptions[0]);
		assertSame(cheat.disabledDrawable, icon(0));

		// OK finishes the picker and hands the enabled cheats to the core.
		cheat.findViewById(R.id.cheat_button_ok).performClick();
		assertTrue(cheat.isFinishing());
		// the core got the enabled cheat's option (its state file lists the chosen options)
		File state = new File(AppConfig.tmpDir + "probe.state");
		FbaEmu.saveState(state.getPath());
		// Only cheat 1 is still on, with option 2, so the line reads "cheats 1=2".
		assertTrue(new String(Files.readAllBytes(state.toPath())).contains("\ncheats 1=2\n"));
	}

	@Test
	public void enablingACheatWithOneOptionSelectsIt() {
		cheat.cheatButtons[2].performClick();
		idle();
		assertTrue(cheat.cheatEnabled[2]);
		// "Big heads" has a single option, so the spinner holds one entry at position 0 and the
		// label names it.
		assertEquals(1, cheat.optionSpinner.getAdapter().getCount());
		assertEquals(0, cheat.optionSpinner.getSelectedItemPosition());
		assertEquals("Big heads: On", cheat.cheatButtons[2].getText().toString());
	}

	@Test
	public void resetClearsEveryCheat() throws IOException {
		cheat.cheatButtons[0].performClick();
		idle();
		cheat.findViewById(R.id.cheat_button_ok).performClick();
		// A second picker opens over a game whose cheat 0 the first visit switched on in the core.
		cheat = Robolectric.buildActivity(GameCheat.class).setup().get();
		cheat.cheatButtons[0].performClick();
		cheat.cheatButtons[1].performClick();
		idle();
		cheat.findViewById(R.id.cheat_reset).performClick();
		idle();
		// Only the first two cheats are checked, since those are the ones this test tapped.
		for (int i = 0; i < 2; i++) {
			assertFalse(cheat.cheatEnabled[i]);
			assertEquals(0, cheat.cheatOptions[i]);
			assertSame(cheat.disabledDrawable, icon(i));
		}
		// Once reset, the label drops its ": option" part and shows the cheat name alone.
		assertEquals("Start level", cheat.cheatButtons[1].getText().toString());
		assertFalse(cheat.isFinishing());
		// OK then turns off in the game the cheat that an earlier visit turned on
		cheat.findViewById(R.id.cheat_button_ok).performClick();
		File state = new File(AppConfig.tmpDir + "probe.state");
		FbaEmu.saveState(state.getPath());
		// A bare "cheats" line with no entries means the core holds no enabled cheat.
		assertTrue(new String(Files.readAllBytes(state.toPath())).contains("\ncheats\n"));
	}
}
