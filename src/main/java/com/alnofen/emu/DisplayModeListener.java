/*
 * Applies a board choice from a dialog: the left button shows the chosen board's label, AppConfig
 * gets list mode 3 and the board index, and the ROM list reloads.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

class DisplayModeListener implements DialogInterface.OnClickListener {
   final GameListAct list;
   DisplayModeListener(GameListAct list) {
      this.list = list;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // The dialog position which indexes this array directly, so it must be 0 to 5 or the lookup
      // throws.
      int[] labels = new int[]{
            R.string.board_cps1, R.string.board_cps2, R.string.board_cps3, R.string.board_neogeo, R.string.board_pgm, R.string.board_other
      };
      this.list.leftButton.setText(labels[which]);
      AppConfig.gameListMode = 3;
      AppConfig.gameListBoard = which;
      this.list.loadRomList();
   }
}
