/*
 * Handles taps on the game list's popup menu. It first dismisses sortPopup if one exists, then
 * opens OptionAct, BrowserAct or AboutAct for rows 0, 1 and 2. BrowserAct receives the activity's
 * resUrl under "WEBVIEW_URL".
 */
package com.alnofen.emu;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

class GameListMenuListener implements AdapterView.OnItemClickListener
{
    final GameListAct activity;

    GameListMenuListener(GameListAct activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int arg2,
        long arg3) {

        if (activity.sortPopup != null) {
            activity.sortPopup.dismiss();
        }

        // arg2 is the tapped row position. Any row past 2 only closes the popup.
        switch (arg2) {
        case 0: {
            Intent myIntent = new Intent(activity, OptionAct.class);
            activity.startActivity(myIntent);
            break;
        }

        case 1: {
            Intent i = new Intent(activity, BrowserAct.class);
            i.putExtra("WEBVIEW_URL", activity.resUrl);
            activity.startActivity(i);
            break;
        }

        case 2: {
            Intent myIntent = new Intent(activity, AboutAct.class);
            activity.startActivity(myIntent);
            break;
        }

        default:
            break;
        }
    }
}
