/*
 * Applies a game-type choice from a dialog: the left button shows the type's label, AppConfig gets
 * list mode 4 and the type index, and the ROM list reloads.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

class FilterModeListener implements DialogInterface.OnClickListener {
   final GameListAct list;
   FilterModeListener(GameListAct list) {
      this.list = list;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Entries follow the dialog's item order; a which outside 0 to 5 makes this lookup throw.
      int[] labels = new int[]{
            R.string.type_fight, R.string.type_shoot, R.string.type_scrfight,
            R.string.type_puzzle, R.string.type_sports, R.string.type_other
      };
      this.list.leftButton.setText(labels[which]);
      AppConfig.gameListMode = 4;
      AppConfig.gameListType = which;
      this.list.loadRomList();
   }
}
