/*
 * Ends the key selection screen with RESULT_CANCELED and an empty intent, so the caller gets no
 * key code back.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class CancelClickListener implements View.OnClickListener {

	final CancelButton owner;

	CancelClickListener(final CancelButton owner){
		this.owner = owner;		
	}


	@Override
	public void onClick(View v) {
		this.owner.select.setResult(Activity.RESULT_CANCELED, new Intent());
		this.owner.select.finish();
	}

}
