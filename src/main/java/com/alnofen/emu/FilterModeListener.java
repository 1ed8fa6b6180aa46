package com.alnofen.emu;

import android.content.DialogInterface;

/**
 * Switches the game list to filter mode 4 and reloads it.
 */
class FilterModeListener implements DialogInterface.OnClickListener {
   final GameListAct list;
   FilterModeListener(GameListAct switchDisplayFilterMode) {
      this.list = switchDisplayFilterMode;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      int[] labels = new int[]{
            2131689581, 2131689579, 2131689583,
            2131689584, 2131689580, 2131689582
      };
      // which indexes labels, so the dialog items must follow this order.
      this.list.leftButton.setText(labels[which]);
      AppConfig.gameListMode = 4;
      AppConfig.gameListType = which;
      this.list.loadRomList();
   }
}
