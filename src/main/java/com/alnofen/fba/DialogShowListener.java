/*
 * When its dialog appears, clears any selection in the activity's button grid by setting it to
 * AdapterView.INVALID_POSITION; nothing happens if the grid is null.
 */
package com.alnofen.fba;

import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.GridView;

class DialogShowListener implements DialogInterface.OnShowListener {
    final FbaActivity activity;

    DialogShowListener(FbaActivity a) {
        activity = a;
    }

    @Override public void onShow(DialogInterface dialog) {
        GridView grid = activity.buttonGrid;
        if (grid != null) {
            grid.setSelection(AdapterView.INVALID_POSITION);
        }
    }
}
