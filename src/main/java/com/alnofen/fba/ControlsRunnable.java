/*
 * Refreshes the activity's input overlay when run, so the refresh can be posted as a Runnable.
 */
package com.alnofen.fba;

class ControlsRunnable implements Runnable {
	final FbaActivity fb;
	ControlsRunnable(FbaActivity activity){
		fb=activity;
	}
	@Override
	public void run() {
		fb.inputOverlay.refresh();
	}
}
