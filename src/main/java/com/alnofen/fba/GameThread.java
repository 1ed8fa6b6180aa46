/*
 * Runs the emulator loop on its own thread, calling stepEmulator until the view's running flag is
 * cleared, and logs when the loop starts and ends.
 */
package com.alnofen.fba;

import com.alnofen.emu.AppConfig;

class GameThread extends Thread {
	final FbaGLSurface gsView;

	GameThread(FbaGLSurface gl) {
		gsView = gl;
	}

	@Override
	public void run() {
		AppConfig.log("gameThread start");

		// running is checked before every step, so clearing it ends the loop after the current
		// step.
		while (gsView.running) {
			gsView.stepEmulator();
		}
		AppConfig.log("gameThread end");
	}
}
