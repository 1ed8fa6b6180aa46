/*
 * Any click on its dialog, whatever button index arrives in which, calls the activity's
 * requestDiscoverable.
 */
package com.alnofen.fba;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final FbaActivity activity;

    DialogClickListener(FbaActivity a) {
        activity = a;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        activity.requestDiscoverable();
    }
}
