/*
 * Toggles the options menu dialog: showing it pauses the emulator view first, and dismissing it
 * unpauses; nothing happens while the dialog is null.
 */
package com.alnofen.fba;

class DialogToggleTask implements Runnable {
    final FbaActivity activity;
    DialogToggleTask(FbaActivity a) {
        activity = a;
    }

    @Override public void run() {
        if (activity.optionsMenuDialog != null) {
            if (activity.optionsMenuDialog.isShowing()) {
                activity.optionsMenuDialog.dismiss();
                activity.emulatorView.setPaused(false);
            } else {
                activity.emulatorView.setPaused(true);
                activity.optionsMenuDialog.show();
            }
        }
    }
}
