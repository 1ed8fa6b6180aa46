/*
 * Invisible view, one pixel high, that takes focus so the next key press on the key selection
 * screen reaches it. That press records the input device for the player, returns the key code as
 * RESULT_OK and closes the screen.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

class KeyCaptureView extends View {

	final KeySelect select;

	KeyCaptureView(KeySelect select, Context context) {
		super(context);
		this.select = select;

		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 1));
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 

		AppConfig.saveDeviceSlot(this.select, event.getDevice(), this.select.playerIndex);

		this.select.setResult(Activity.RESULT_OK, new Intent().putExtra("androidKeyCode", keyCode));

		this.select.finish();
		
		return true;
	}


}
