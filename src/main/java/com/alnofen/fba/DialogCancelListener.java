/*
 * Unpauses the activity's emulator view when the dialog it is registered on gets cancelled.
 */
package com.alnofen.fba;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
    final FbaActivity activity;

    DialogCancelListener(FbaActivity a) {
        activity = a;
    }

    @Override public void onCancel(DialogInterface dialog) {
        activity.emulatorView.setPaused(false);
    }
}
