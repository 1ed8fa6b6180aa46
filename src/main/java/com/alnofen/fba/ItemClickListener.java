/*
 * Dispatches taps in the in-game options menu by position, working on FbaActivity's fields
 * directly. Each position maps to one action: save or load state, screenshot, web search, a
 * pending key, combo keys, layout editing, cheats, options, the game menu, fast speed, or exit.
 * After the action, the menu dialog is dismissed and emulation resumes. Save, load and layout
 * editing are the exceptions: they stay paused and clear resumeOnReturn.
 */
package com.alnofen.fba;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.BrowserAct;
import com.alnofen.emu.GameCheat;
import com.alnofen.emu.GameSettingCombiKey;
import com.alnofen.emu.OptionAct;
import com.alnofen.emu.R;

import java.io.File;

class ItemClickListener implements AdapterView.OnItemClickListener {
	final FbaActivity activity;
	final Context context;
	ItemClickListener(FbaActivity activity,Context context){
		this.activity=activity;
		this.context=context;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String info = activity.buttonLabels[position];
		Intent intent;
		switch (position) {

		case 0:
			activity.emulatorView.saveStateFromUi();
			break;
		case 1:
			activity.emulatorView.loadStateFromUi();
			break;
		case 2:
			activity.emulatorView.takeScreenshot();
			Toast.makeText(activity, R.string.reset_game,
					Toast.LENGTH_SHORT).show();
			break;
		case 3:

			// The search page opens in BrowserAct through its WEBVIEW_TITLE and WEBVIEW_URL
			// extras.
			String url =activity. getSearchPagePath();
			String title = context.getResources().getString(
					R.string.search_on_web);
			intent = new Intent();
			intent.putExtra("WEBVIEW_TITLE", title);
			intent.putExtra("WEBVIEW_URL", url);
			intent.setClass(activity, BrowserAct.class);
			activity.startActivityForResult(intent, 0);
			break;
		case 4:
			// The value is stored for later input handling rather than applied here.
			activity.pendingKeyState = 8192;
			break;
		case 5: {
			intent = new Intent(activity, GameSettingCombiKey.class);
			activity.startActivityForResult(intent, 0);
		}
			break;
		case 6:
			// The popup is created once and reused; exit dismisses it and clears the field. Key
			// tracking is reset and the overlay enters edit mode while the game is paused.
			if (activity.menuPopup == null) {
				activity.menuPopup = activity. new PlayerMenuPopup(activity);
			}
			activity.menuPopup.showAtLocation((View) activity.findViewById(R.id.game_view), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
			activity.new_key = 0;
			activity.last_key = 0;
			activity.inputOverlay.setEditMode(true);
			activity.emulatorView.setPaused(true);
			break;
		case 7: {
			// The cheat screen opens if either the per-ROM file (cheatsDir plus the ROM base name
			// plus .ini) or the temporary tmpcheat.ini exists. If neither exists, a toast is shown
			// instead.
			File cheat_file = new File(AppConfig.cheatsDir
					+ AppConfig.getBaseName(activity.romPath) + ".ini");
			File temp_cheat = new File(AppConfig.tmpDir + "tmpcheat.ini");
			if (!cheat_file.exists() && !temp_cheat.exists()) {
				Toast.makeText(activity, R.string.no_cheats_exist,
						Toast.LENGTH_SHORT).show();
			} else {
				intent = new Intent();
				intent.setClass(activity, GameCheat.class);
				activity.startActivity(intent);
			}
		}
			break;
		case 8:
			intent = new Intent();
			intent.setClass(activity, OptionAct.class);
			activity.startActivity(intent);
			break;
		case 9:
			activity.showGameMenu();
			break;
		case 10:
			// Fast speed is applied to the view at once and is also stored as a pending key state.
			activity.emulatorView.setSpeedMode(4096);
			activity.pendingKeyState = 4096;
			break;
		case 11: {
			if (activity.menuPopup != null) {
				activity.menuPopup.dismiss();
				activity.menuPopup = null;
			}
			// Exit closes the emulator view and deletes the temporary cheat file. It then returns
			// result 1 with activity.exitCode in the game extra and requests finish.
			activity.emulatorView.onClose();
			File temp_cheat = new File(AppConfig.tmpDir + "tmpcheat.ini");
			if (temp_cheat.exists()) {
				temp_cheat.delete();
			}
			Intent returnIntent = new Intent();
			int exitCode = 1;
			returnIntent.putExtra("game", activity.exitCode);
			activity.setResult(exitCode, returnIntent);
			activity.finish();
		}
			break;
		default:
			break;
		}
		
		// optionsMenuDialog must be non-null here, since every tap, including unknown positions,
		// dismisses it.
		activity.optionsMenuDialog.dismiss();
		// Positions 0, 1 and 6 keep the game paused; every other position resumes play, including
		// exit after finish was requested.
		if(position!=0&&position!=1&&position!=6)
		  activity.emulatorView.setPaused(false);
		else {
		  activity.emulatorView.setPaused(true);
		  activity.resumeOnReturn = false;
		}
	}
}
