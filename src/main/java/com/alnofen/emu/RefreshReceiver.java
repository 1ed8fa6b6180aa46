package com.alnofen.emu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * On any broadcast it is registered for, reloads GameListAct's ROM list and shows a short
 * download-complete toast.
 */
class RefreshReceiver extends BroadcastReceiver {
   final GameListAct list;
   RefreshReceiver(GameListAct act) {
      this.list = act;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      this.list.loadRomList();
      Toast.makeText(this.list, R.string.download_complete_refresh, Toast.LENGTH_SHORT).show();
   }
}
