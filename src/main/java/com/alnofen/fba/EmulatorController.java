/*
 * Lists the operations that menus and dialogs use to drive the emulator: loading ROMs and states,
 * pausing, speed and input modes, settings and screenshots.
 */
package com.alnofen.fba;

import lib.android.common.ActivityHost;

public interface EmulatorController extends ActivityHost {
	int  resumeLastGame();
	int  loadState(String path);
	void setSpeedMode(int mode);	
	void  setPaused(boolean paused); 
	boolean isPaused();
	public int  loadRom(String path);

	public void takeScreenshot();

	public void setInputMode(int mode);

	public void applySettings();

	/**
	 * The queue methods take a state path, as the state dialog listeners pass each slot's
	 * StatePath.
	 */
	boolean queueLoadState(String path);

	boolean queueSaveState(String path);
 
	
}
