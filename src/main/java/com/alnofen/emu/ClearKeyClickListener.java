/*
 * Ends the key selection screen with RESULT_OK and key code -1, so the caller can tell a clear
 * from a cancel.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class ClearKeyClickListener 
implements View.OnClickListener {

	final ClearKeyButton owner;

	ClearKeyClickListener(final ClearKeyButton owner){
		this.owner = owner;		
	}

	@Override
	public void onClick(View v) {
		this.owner.select.setResult(Activity.RESULT_OK, new Intent().putExtra("androidKeyCode", -1));
		this.owner.select.finish();
	}

}
