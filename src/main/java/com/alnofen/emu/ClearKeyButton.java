/*
 * Button for the key selection screen, labelled clear, whose click handler ends that screen
 * without returning a real key.
 */
package com.alnofen.emu;

import android.content.Context;
import android.widget.Button;

class ClearKeyButton 
extends Button {

	final KeySelect select;

	ClearKeyButton(KeySelect select, Context context) {
		super(context);
		this.select = select;
		this.setText(R.string.lc_clear);
		this.setOnClickListener(new ClearKeyClickListener(this));
	}

}
