/*
 * Cancel handler for the save state dialog. It reaches the game's pause control through the menu's
 * callback field and never saves anything.
 */
package com.alnofen.emu;

import android.content.DialogInterface;

class StateSaveCancelListener implements DialogInterface.OnCancelListener
{
    final SaveStateMenu stateMenu;

    StateSaveCancelListener(SaveStateMenu menu)
    {
        this.stateMenu = menu;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Cancelling the save dialog resumes emulation. setCallback must run before the dialog can
        // be cancelled.
        stateMenu.callback.setPaused(false);
    }
}
