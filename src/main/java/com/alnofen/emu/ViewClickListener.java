package com.alnofen.emu;

import android.view.View;

/**
 * Forwards each click to GameListAct.showMoreMenu, passing the clicked view.
 */
class ViewClickListener implements View.OnClickListener {
   final GameListAct list;
   ViewClickListener(GameListAct act) {
      this.list = act;
   }

   @Override
   public void onClick(View view) {
      this.list.showMoreMenu(view);
   }
}
