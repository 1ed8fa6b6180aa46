/*
 * Reveals the hidden combo rows through setLayoutsVisible(true), then sets the hint TextView to
 * GONE, so it takes no layout space and cannot be tapped again.
 */
package com.alnofen.emu;

import android.view.View;
import android.widget.TextView;

/**
 * Shows rows 4 to 9 and hides the hint that offered them.
 */
class CombiKeyHintListener
implements View.OnClickListener {

	final GameSettingCombiKey activity;
	final TextView hintView;

	CombiKeyHintListener(GameSettingCombiKey activity, TextView hintView) {
		this.activity = activity;
		this.hintView = hintView;
	}

	@Override
	public void onClick(View v) {
		this.activity.setLayoutsVisible(true);
		this.hintView.setVisibility(View.GONE);
	}

}
