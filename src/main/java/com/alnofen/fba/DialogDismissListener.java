/*
 * Dismiss listener that keeps the activity but does nothing when its dialog is dismissed.
 */
package com.alnofen.fba;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final FbaActivity activity;

    DialogDismissListener(FbaActivity a) {
        activity = a;
    }

    @Override public void onDismiss(DialogInterface dialog) {
    }
}
