/*
 * Drives FbaView's emulation loop on its own thread, calling stepEmu repeatedly until the view's
 * running flag is false.
 */
package com.alnofen.fba;

class RenderThread extends Thread {
	final FbaView renderer;

	RenderThread(FbaView fbaView) {
		renderer = fbaView;
	}

	@Override
	public void run() {
		while (renderer.running) {
			renderer.stepEmu();
		}
	}

}
