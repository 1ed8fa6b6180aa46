/*
 * Button for the key selection screen, labelled cancel, whose click handler closes that screen
 * with a cancelled result.
 */
package com.alnofen.emu;

import android.content.Context;
import android.widget.Button;

class CancelButton 
extends Button {

	final KeySelect select;
	
	CancelButton(KeySelect select, Context context) {
		super(context);
		this.select = select;
		this.setText(R.string.lc_cancel);
		this.setOnClickListener(new CancelClickListener(this));
	}
	
}
