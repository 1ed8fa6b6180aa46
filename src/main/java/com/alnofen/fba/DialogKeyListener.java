/*
 * Returns false for every key, so the dialog's own default handling still receives each key event.
 */
package com.alnofen.fba;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {
    final FbaActivity activity;

    DialogKeyListener(FbaActivity a) {
        activity = a;
    }

    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

}
