/*
 * Shows the in-game menu as a small window of buttons, each tied to a command number. Command 4
 * opens the help page in BrowserAct, and the other numbers wired in onCreate are broadcast with
 * action GameMenuAct.action and extra "game cmd" for the running game. Each click then closes the
 * menu, and so does a touch-down outside the window.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;

import java.io.File;

public class GameMenuAct extends Activity {
	Button settingsButton;
	Button saveButton;
	Button resetButton;
	Button browserButton;
	Button exitButton;
	Button helpButton;
	
	private class ButtonClickListener implements View.OnClickListener {
		/**
		 * The number sent as the broadcast extra; onCreate assigns it per button.
		 */
		int command;
		Context context;

		ButtonClickListener(Context ctx, int cmd) {
			command = cmd;
			context = ctx;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			if (command == 3) {
				intent = new Intent();
				intent.setClass(GameMenuAct.this, GameSettingCombiKey.class);
				startActivityForResult(intent, 0);
			} else if (command == 4) {
				// Resolved at click time from AppConfig.currentRom, so it follows the game that is
				// running then.
				String helpUrl = getHelpUrl();
				intent = new Intent();
				intent.putExtra("WEBVIEW_TITLE",
						context.getResources().getString(R.string.help));
				intent.putExtra("WEBVIEW_URL", helpUrl);
				intent.setClass(GameMenuAct.this, BrowserAct.class);
				startActivity(intent);			
			} else {
				// other commands are passed on to the running game
				intent = new Intent();
				intent.setAction("GameMenuAct.action");
				intent.putExtra("game cmd", command);
				sendBroadcast(intent);
			}
			// Closes the menu after every command, including after starting another activity.
			finish();
		}
	}

    /**
     * Event coordinates are relative to this window, so a touch is outside when it lies beyond the
     * decor view's bounds by more than the touch slop. For example, with slop 16 and width 400, x
     * = 420 is outside but x = 410 is not.
     */
    private boolean isOutsideTouch(Activity activity, MotionEvent event) {
    	int x = (int) event.getX();
    	int y = (int) event.getY();
    	int slop = ViewConfiguration.get(activity).getScaledWindowTouchSlop();
    	View decorView = activity.getWindow().getDecorView();

    	return (x < -slop)
    			|| (y < - slop)
    			|| (x > (decorView.getWidth() + slop))
    			|| (y > (decorView.getHeight() + slop));
    }

    /**
     * The game's local help page as a file address when it exists, else the bundled search page.
     */
    public static String getHelpUrl() {
		String basename = AppConfig.getBaseName(AppConfig.currentRom);
		// The help page is named after the ROM's base name inside infoDir.
		String localHelpPage = AppConfig.infoDir + basename + ".htm";
		File file = new File(localHelpPage);
		if (file.exists()) {
			return AppConfig.toFileUrl(localHelpPage);
		}
		return "file:///android_asset/search.htm";

	}
    
	/**
	 * requestWindowFeature must come before setContentView. Commands: settings 1, save 2, reset
	 * 10, browser 4 (help page), exit 5, help 6, netplay 7.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_menu);
		settingsButton = (Button) findViewById(R.id.SettingsButton);
		settingsButton.setOnClickListener(new ButtonClickListener(this, 1));
		saveButton = (Button) findViewById(R.id.SaveButton);
		saveButton.setOnClickListener(new ButtonClickListener(this, 2));
		resetButton = (Button) findViewById(R.id.ResetButton);
		resetButton.setOnClickListener(new ButtonClickListener(this, 10));
		browserButton = (Button) findViewById(R.id.BrowserButton);
		browserButton.setOnClickListener(new ButtonClickListener(this, 4));
		exitButton = (Button) findViewById(R.id.ExitButton);
		exitButton.setOnClickListener(new ButtonClickListener(this, 5));
		helpButton = (Button) findViewById(R.id.HelpButton);
		helpButton.setOnClickListener(new ButtonClickListener(this, 6));		
		findViewById(R.id.NetplayButton).setOnClickListener(new ButtonClickListener(this, 7));
	}

	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only presses that begin outside close the menu; the event still goes on to the default
        // handling.
        if ((event.getAction() == MotionEvent.ACTION_DOWN)
        		&& isOutsideTouch(this, event)) {
            finish();
        }
        return super.onTouchEvent(event);
    }
}
