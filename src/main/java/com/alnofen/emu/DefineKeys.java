/*
 * Lists four player slots, each labelled with its current device name, and opens KeyMapAct for the
 * tapped slot with its index in the "playerIndex" extra. The labels are built when the activity is
 * created and rebuilt whenever a launched activity returns.
 */
package com.alnofen.emu;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

public class DefineKeys extends ListActivity {
    public static String[] playerNames = { "Player 1",
        "Player 2", "Player 3", "Player 4" };
    protected int selectedPlayer = 0;

    /**
     * Each label is rebuilt from its index rather than appended to, so repeated calls never stack
     * device names. A new adapter replaces the old one on every call.
     */
    private void populateList() {
        for (int i = 0; i < 4; i++) {
            // The static labels are rewritten in place with the current AppConfig.deviceNames. Both
            // arrays need at least four entries.
            playerNames[i] = "Player " + (i + 1) + ": " + AppConfig.deviceNames[i];
        }

        KeyListAdapter lAdapt = new KeyListAdapter(this,
            this, android.R.layout.simple_list_item_1, playerNames, this);
        setListAdapter(lAdapt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any result, including a cancelled one, so the labels refresh after every
        // return.
        super.onActivityResult(requestCode, resultCode, data);

        populateList();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window w = DefineKeys.this.getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

        populateList();
    }

    @Override
    public void onListItemClick(
        ListView lv, View v, int position, long id) {
        // The row position is the player index: row 0 is Player 1.
        selectedPlayer = position;
        Intent myIntent = new Intent(this, KeyMapAct.class).putExtra("playerIndex", selectedPlayer);
        // Request code 0 is never checked, since onActivityResult treats every return alike.
        startActivityForResult(myIntent, 0);
    }
}
