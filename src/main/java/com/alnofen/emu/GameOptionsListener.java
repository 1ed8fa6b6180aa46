/*
 * Handles the three rows of a per-game options dialog. Rows 0 and 1 read the ROM path of the game
 * list's selected row and pass its base name to ConfigWriter.write, with true and false
 * respectively. Row 1 also reloads the list when AppConfig.gameListMode is 2. Row 2 asks for
 * confirmation before deleting, and any other row does nothing.
 */
package com.alnofen.emu;

import android.app.AlertDialog;
import android.content.DialogInterface;

class GameOptionsListener implements DialogInterface.OnClickListener
{
    final GameListAct activity;

    GameOptionsListener(GameListAct act) {
        this.activity = act;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            GameListAct gameList = activity;
            String romPath = (String) gameList.gameItems.get(
                gameList.selectedPosition).get("GamePath");
            // Key is the base name of the selected ROM path.
            ConfigWriter.write(activity, AppConfig.getBaseName(romPath), true);
        } else if (which == 1) {
            GameListAct gameList = activity;
            String romPath = (String) gameList.gameItems.get(
                gameList.selectedPosition).get("GamePath");
            ConfigWriter.write(activity, AppConfig.getBaseName(romPath), false);

            if (AppConfig.gameListMode == 2) {
                activity.loadRomList();
            }
        } else if (which == 2) {
            // Built with this listener so the delete handler can reach the same activity and its
            // selected row.
            DialogInterface.OnClickListener dl = new DeleteConfirmListener(this);

            AlertDialog.Builder adBd = new AlertDialog.Builder(activity);
            // The negative button has no listener, so it only closes the dialog.
            adBd.setTitle(R.string.delete_rom_title).setMessage(R.string.delete_rom_content)
                .setPositiveButton(R.string.delete_file, dl)
                .setNegativeButton(R.string.button_clear, null).show();
        }
    }
}
