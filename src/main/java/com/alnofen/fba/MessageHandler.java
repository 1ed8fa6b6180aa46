/*
 * Handles netplay messages for FbaActivity and drops every one of them once netplaySession is
 * null. Most cases end with processNext, so the session takes its next message. On connect, a host
 * sends its sync state, netplay is marked active, sync starts and the connect dialog closes. On
 * disconnect, netplay is torn down, the dialog closes and a toast shows a reason chosen by arg1.
 */
package com.alnofen.fba;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.R;

import java.io.File;
import java.io.IOException;

class MessageHandler extends Handler {
    final FbaActivity activity;

    MessageHandler(FbaActivity a) {
        activity = a;
    }

    @Override public void handleMessage(Message msg) {
        if (activity.netplaySession == null) {
            return;
        }
        switch (msg.what) {
        case 1:
        	AppConfig.log("handler MESSAGE_CONNECTED");
            if (activity.netplaySession.isHost()) {
                activity.sendSyncState();
            }
            activity.netplayActive = true;
            activity.startSync();
            activity.netplaySession.processNext();
            if(activity.connectDialog != null) {
            	activity.connectDialog.dismiss();
            	activity.connectDialog = null;
            }
            break;
        case 2:
        	AppConfig.log("handler MESSAGE_DISCONNECTED");
        	activity.disconnectNetplay();
        	if(activity.connectDialog != null) {
            	activity.connectDialog.dismiss();
            	activity.connectDialog = null;
            }
        	int message = R.string.netplay_disconnected;
            // Any other arg1 keeps the generic disconnected text.
            switch (msg.arg1) {
            case 1:
                message = R.string.netplay_connection_lost;
                break;
            case 2:
                message = R.string.netplay_peer_left;
                break;
            }
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            break;
        case 3:
        	activity.netplaySession.processNext();
            break;
        case 4:
        	AppConfig.log("handler MESSAGE_RESET_ROM");
        	activity.emulatorView.setSpeedMode(4096);
        	activity.netplaySession.processNext();
            break;
        case 5:
            // msg.obj carries the state bytes. They are written to the activity's state file and
            // loaded with the emulator paused around the load, and the file is deleted whether or
            // not the write succeeded.
            byte[] buf = (byte[])msg.obj;
            AppConfig.log("handler MESSAGE_SAVED_STATE");
            File tmp = activity.getStateFile();
            try {
                FbaActivity.writeFile(tmp, buf);
                activity.emulatorView.setPaused(true);
                activity.emulatorView.loadState(tmp.getPath());
                activity.emulatorView.setPaused(false);
            } catch (IOException e) {
                // write failures are ignored
            }
            finally {
            	tmp.delete();
            }
            activity.netplaySession.processNext();
            break;
        case 1000:
        	AppConfig.log("handler MESSAGE_SYNC_CLIENT");
            // State is sent only while the window has focus, but scheduleSync is called either
            // way.
            if (activity.hasWindowFocus()) {
                activity.sendSyncState();
            }
            activity.scheduleSync();
            break;
        }
    }
}
