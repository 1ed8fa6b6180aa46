/*
 * Builds the IPS patch list for the core from GameDetail's checked boxes, then starts FbaActivity
 * for a new game.
 */
package com.alnofen.emu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alnofen.fba.FbaActivity;
import com.alnofen.fba.FbaEmu;

/**
 * The start button: hands the checked IPS patches to the core, then starts the game as the
 * gamepad key in GameDetail.dispatchKeyEvent does.
 */
class ActionClickListener implements View.OnClickListener {
	final GameDetail gd;

	ActionClickListener(GameDetail gameDetail) {
		gd = gameDetail;
	}

	@Override
	public void onClick(View v) {
		int count = 0;
		// ipsInit runs before any addIpsPatch call. The static patchChecked is indexed in step
		// with the screen's patchPaths, so both must list the patches in the same order.
		FbaEmu.ipsInit(AppConfig.gameListMode);
		for (int i = 0; i < GameDetail.patchChecked.length; i++) {
			if (GameDetail.patchChecked[i]) {
				FbaEmu.addIpsPatch(gd.patchPaths.get(i));
				count++;
			}
		}
		// Patching is switched on only when at least one box was checked; for example, two checked
		// boxes give count 2 and flag 1.
		FbaEmu.enableIpsPatch(count > 0 ? 1 : 0);
		Intent intent = new Intent();
		intent.setClass(gd, FbaActivity.class);
		Bundle b = new Bundle();
		b.putString("romPath", gd.romPath);
		b.putInt("startMode", 0);
		intent.putExtras(b);
		// Request code 0, so GameDetail receives FbaActivity's result.
		gd.startActivityForResult(intent, 0);
	}
}
