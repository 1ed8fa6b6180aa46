package com.alnofen.fba;

import android.content.DialogInterface;

class MenuItemClickListener implements DialogInterface.OnClickListener {
    final FbaActivity activity;

    MenuItemClickListener(FbaActivity a) {
        activity = a;
    }

    /**
     * Items 0 to 4 are: join by IP, dialog 3, host, device list, disconnect. Items 2 and 3 go
     * ahead only when ensureBluetoothOn returns true.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            activity.joinSessionByIp();
        } else if (which == 1) {
            activity.showDialog(3);
        } else if (which == 2) {
            if (activity.ensureBluetoothOn(3)) {
                activity.startHostingSession();
            }
        } else if (which == 3) {
            if (activity.ensureBluetoothOn(4)) {
                activity.openDeviceList();
            }
        } else if(which == 4) {
    		activity.disconnectNetplay();
        }
    }
}
