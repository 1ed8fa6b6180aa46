/*
 * On the address dialog's click, it reads the host and port fields, saves only the host as the
 * lastNetAddr preference, and asks the activity to join using the port as raw text.
 */
package com.alnofen.fba;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.R;

class NetAddressDialogListener implements DialogInterface.OnClickListener {
    final FbaActivity activity;

    NetAddressDialogListener(FbaActivity a) {
        activity = a;
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        Dialog dialog1 = (Dialog)dialog;
        TextView edittext = (TextView)dialog1.findViewById(R.id.hostname);
        String host = edittext.getText().toString();
        edittext = (TextView)dialog1.findViewById(R.id.port);
        String port = edittext.getText().toString();
        AppConfig.saveStringPref(activity, "lastNetAddr", host);
        activity.joinNetplaySession(host, port);
    }
}
