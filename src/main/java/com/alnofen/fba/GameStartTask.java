/*
 * Loads the game for FbaActivity and brings it up. It resets the four input slots, then either
 * resumes the core's last game (startMode 3) or loads romPath, also restoring statePath when
 * startMode is 1; each result lands in exitCode. A failed ROM load closes the loading dialog and
 * finishes the activity with result 1 and the error code in the "game" extra. Otherwise it reads
 * the ROM's .ini config, applies settings, reloads the overlay, selects input mode 2 and unpauses.
 */
package com.alnofen.fba;

import android.content.Intent;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.ConfigWriter;

class GameStartTask implements Runnable {
    final FbaActivity activity;

    GameStartTask(FbaActivity a) {
        activity = a;
    }

    @Override public void run() {
        AppConfig.inputCount = 0;
        AppConfig.inputStates = new int[4];
        AppConfig.inputDeviceIds = new int[4];
        AppConfig.inputDeviceIds[3] = -1;
        AppConfig.inputDeviceIds[2] = -1;
        AppConfig.inputDeviceIds[1] = -1;
        AppConfig.inputDeviceIds[0] = -1;
        int res;

        if (activity.startMode == 3) {
            // resume the last loaded game
            res = activity.emulatorView.resumeLastGame();
            activity.exitCode = res;
        }
        else {
            // res stores exit code
            res = activity.emulatorView.loadRom(activity.romPath);
            activity.exitCode = res;
            
            if (activity.exitCode != 0){
            	activity.loadingDialog.dismiss();
            	Intent mIntent = new Intent();
        		mIntent.putExtra("game",activity.exitCode);
        		activity.setResult(1, mIntent);
        		activity.finish();
        		return;
            }

            if(activity.startMode == 1){
            	// restore a saved state
            	res = activity.emulatorView.loadState(activity.statePath);
            	activity.exitCode = res;
            }       	
        }
        // The ROM's own settings apply once it is loaded, the picture's too; frames step only in
        // input mode 2.
        if (!activity.isFinishing()) {
            ConfigWriter.load(activity, AppConfig.configDir + AppConfig.getBaseName(AppConfig.currentRom) + ".ini");
            activity.emulatorView.applySettings();
            activity.inputOverlay.reload();
            activity.emulatorView.setInputMode(2);
        }
        // Unpausing runs even while the activity is finishing; setPaused does nothing if no ROM is
        // loaded.
        activity.emulatorView.setPaused(false);
        activity.loadingDialog.dismiss();


    }
}
