/*
 * Vertical layout for the key selection screen that stacks the primary button, the secondary
 * button and the content view from top to bottom.
 */
package com.alnofen.emu;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

class KeySelectLayout extends LinearLayout {

	final Button primaryButton;
	final Button secondaryButton;
	final View contentView;
	final KeySelect select;

	KeySelectLayout(KeySelect select, Context context, 
			Button primaryButton, Button secondaryButton, View contentView) {
		super(context);

		this.select = select;
		this.primaryButton = primaryButton;
		this.secondaryButton = secondaryButton;
		this.contentView = contentView;

		this.setOrientation(LinearLayout.VERTICAL);
		// Views appear in the order they are added, so reordering these calls reorders the screen.
		this.addView(this.primaryButton);
		this.addView(this.secondaryButton);
		this.addView(this.contentView);

	}

}
