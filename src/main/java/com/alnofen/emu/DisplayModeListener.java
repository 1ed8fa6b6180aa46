package com.alnofen.emu;

import android.content.DialogInterface;

/**
 * Switches the game list to board mode 3 and reloads it.
 */
class DisplayModeListener implements DialogInterface.OnClickListener {
   final GameListAct list;
   DisplayModeListener(GameListAct switchBoardDisplayMode) {
      this.list = switchBoardDisplayMode;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      int[] labels = new int[]{
            2131689477, 2131689478, 2131689479, 2131689480, 2131689482, 2131689481
      };
      // which indexes labels, so the dialog items must follow this order.
      this.list.leftButton.setText(labels[which]);
      AppConfig.gameListMode = 3;
      AppConfig.gameListBoard = which;
      this.list.loadRomList();
   }
}
