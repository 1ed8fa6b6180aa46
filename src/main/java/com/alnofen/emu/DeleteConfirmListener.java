/*
 * Handles the confirm button of the delete-ROM dialog by deleting the file at the "GamePath" of
 * the game list's selected row.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

import java.io.File;

class DeleteConfirmListener implements DialogInterface.OnClickListener
{
    final GameOptionsListener owner;

    DeleteConfirmListener(GameOptionsListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        GameListAct gameList = owner.activity;
        String romPath = (String) gameList.gameItems.get(
            gameList.selectedPosition).get("GamePath");
        File file = new File(romPath);

        // The list reloads only when the delete succeeds. A failed delete changes nothing and
        // reports nothing.
        if (file.delete()) {
            owner.activity.loadRomList();
        }
    }
}
