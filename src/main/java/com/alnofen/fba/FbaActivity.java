/*
 * Hosts a running game. onCreate picks the GL or canvas view, stacks the pad overlay over it and
 * posts GameStartTask behind a loading dialog. Each frame the emulation thread calls
 * computeKeyState. It merges the physical keys that setPhysicalKey records, the overlay's keys,
 * timed combo presses and one-shot special keys, runs them through the netplay exchange and hands
 * each player's word to the core. Back and menu toggle the options grid, whose rows GameMenuAct
 * broadcasts can also trigger. Netplay sessions over TCP or Bluetooth report through
 * MessageHandler, and the host resends its state on a timer.
 */
package com.alnofen.fba;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.AppContext;
import com.alnofen.emu.BrowserAct;
import com.alnofen.emu.ConfigWriter;
import com.alnofen.emu.DeviceListActivity;
import com.alnofen.emu.GameMenuAct;
import com.alnofen.emu.GameSettingScreen;
import com.alnofen.emu.R;
import com.alnofen.newinput.overlay.InputOverlay;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The game screen: the emulator view with the pad overlay over it. Intent extras: romPath,
 * startMode (0 new game, 1 then load statePath, 3 resume the last game) and statePath. It ends
 * with result 1 and the core's code in "game".
 */
public class FbaActivity extends Activity {
	EmulatorController emulatorView;
	InputOverlay inputOverlay;
	int startMode;
	String romPath;
	String statePath;
	int exitCode;
	ProgressDialog loadingDialog;
	/**
	 * A special key value (4096 reset, 8192) that computeKeyState hands to the core once.
	 */
	int pendingKeyState;
	/**
	 * It is created during construction on the main thread, so tasks posted to it run on the UI
	 * thread.
	 */
	final Handler handler = new Handler();

	/**
	 * Bits of the combo rows (key slots 12 to 15) held on physical keys, per player.
	 */
	final int[] comboStates = new int[4];
	/**
	 * comboHeld is the combo last pressed, kept for the rest of the hold time after release;
	 * comboFrames counts frames since that press began.
	 */
	final int[] comboHeld = new int[4];
	final int[] comboFrames = new int[4];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle extras = getIntent().getExtras();
		// Without extras, romPath and statePath stay null and startMode stays 0.
		if (extras != null) {
			romPath = extras.getString("romPath");
			startMode = extras.getInt("startMode", 0);
			statePath = extras.getString("statePath");
		}
		AppConfig.setOrientation(this, AppConfig.screenOrient);
		// A fixed orientation (1 and 3 landscape, 2 and 4 portrait) is not read off the view's shape.
		if (AppConfig.screenOrient != 0) {
			// For example, screenOrient 3 gives 3 % 2 = 1, landscape, and 4 gives 0, portrait.
			AppConfig.landscape = AppConfig.screenOrient % 2 == 1;
		}

		// The GL view needs the device's GPU; renderMode 0 draws frames on a canvas.
		if (AppConfig.renderMode == 1) {
			emulatorView = new FbaGLSurface(this);
		} else {
			emulatorView = new FbaView(this);
		}
		setContentView(R.layout.game_view);
		FrameLayout frame = (FrameLayout) findViewById(R.id.game_view);
		// The emulator view goes in first, so the overlay added next is drawn above it and gets
		// touches first.
		frame.addView((View) emulatorView);

		// The overlay is always built because computeKeyState reads its keyState and comboState
		// even when the pad is hidden.
		inputOverlay = new InputOverlay(this);
		if (AppConfig.enableVPad) {
			frame.addView(inputOverlay.view);
		}

		setupOptionsMenu();

		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading_game));
		// The dialog cannot be cancelled. GameStartTask is posted, so it runs after onCreate
		// returns and the dialog has had a chance to appear.
		loadingDialog.setCancelable(false);
		loadingDialog.show();
		handler.post(new GameStartTask(this));
	}

	/**
	 * Whether the game runs again when the screen comes back: it ran when it was covered, and no
	 * options row that keeps it paused ran since.
	 */
	boolean resumeOnReturn;

	/**
	 * Back from another screen: the view applies the sound and screen settings again. Unless the
	 * pad layout popup still shows, the pad shows the combo buttons now bound, and the game runs
	 * again if resumeOnReturn says so. The pad's unsaved layout is kept while the popup shows or
	 * the pad is in edit mode.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		emulatorView.applySettings();
		if (menuPopup == null || !menuPopup.isShowing()) {
			ConfigWriter.updateExtraButtons();
			if (!inputOverlay.editMode) {
				inputOverlay.reload();
			}
			if (resumeOnReturn) {
				emulatorView.setPaused(false);
			}
		}
	}

	/**
	 * The game is paused while another screen covers it.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// This is read before pausing, so a game the user had paused stays paused on return.
		resumeOnReturn = !emulatorView.isPaused();
		emulatorView.setPaused(true);
	}

	@Override
	protected void onDestroy() {
		// the netplay peer is told
		disconnectNetplay();
		// Every dialog or popup still showing is dismissed so that no window outlives the
		// activity.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		if (optionsMenuDialog != null) {
			optionsMenuDialog.dismiss();
		}
		if (menuPopup != null) {
			menuPopup.dismiss();
		}
		// the game menu's receiver
		if (gameMenuReceiver != null) {
			// Pairs with the registration in setupOptionsMenu, which always runs in onCreate.
			unregisterReceiver(gameMenuReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Menu and back show or hide the options dialog; other keys are the players' keys.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// The toggle is posted rather than run at once, so it happens after the key event has
			// been handled.
			handler.post(new DialogToggleTask(this));
			return true;
		}
		if (setPhysicalKey(event, true)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Up events for these keys are consumed too, so the default back handling never closes the
		// game screen.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		if (setPhysicalKey(event, false)) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * A key of the device's player slot (findDeviceSlot) sets or clears the key bit of its row in
	 * that player's keyMaps. A key without a device belongs to the first player whose map holds
	 * it. Rows 12 to 15 are the combo rows.
	 */
	boolean setPhysicalKey(KeyEvent event, boolean down) {
		if (!AppConfig.enablePhysicalKey) {
			return false;
		}
		int keyCode = event.getKeyCode();
		// A negative slot means the device has no player, and the maps of all players are
		// searched.
		int player = AppConfig.findDeviceSlot(event.getDevice());
		int row = -1;
		if (player >= 0) {
			row = findKeyRow(player, keyCode);
		} else {
			// The loop steps one past the player whose map matched, hence the decrement; a match
			// for player 1 leaves player at 2, then 1.
			for (player = 0; player < 4 && row < 0; player++) {
				row = findKeyRow(player, keyCode);
			}
			player--;
		}
		if (row < 0) {
			return false;
		}
		// The first key from a player without a device claims that device for the player, and
		// inputCount grows by one.
		if (AppConfig.inputDeviceIds[player] == -1) {
			AppConfig.inputDeviceIds[player] = event.getDeviceId();
			AppConfig.inputCount++;
		}
		// Combo rows go to comboStates to be timed by comboKeys; other rows go straight into
		// AppConfig.inputStates. The row's bits are its keyBindings value, OR-ed in on down and
		// cleared on up.
		int[] states = row >= 12 ? comboStates : AppConfig.inputStates;
		if (down) {
			states[player] |= AppConfig.keyBindings[row];
		} else {
			states[player] &= ~AppConfig.keyBindings[row];
		}
		return true;
	}

	static int findKeyRow(int player, int keyCode) {
		for (int i = 0; i < 16; i++) {
			// Key code 0 never matches, and the lowest matching row wins.
			if (keyCode != 0 && AppConfig.keyMaps[player][i] == keyCode) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Called by the emulation thread before each frame: every player's physical keys, the pad's
	 * keys for the pad's player (padSlot), the combo rows with their hold time, and
	 * pendingKeyState once, go to the core.
	 */
	public void computeKeyState() {
		// A fresh array each frame, so AppConfig.inputStates is copied, not changed.
		int[] keys = new int[4];
		for (int p = 0; p < 4; p++) {
			keys[p] = AppConfig.inputStates[p];
			int combo = comboStates[p];
			// Only the player at padSlot gets the on-screen pad. Its combo bits join the physical
			// ones before timing.
			if (p == AppConfig.padSlot) {
				keys[p] |= inputOverlay.keyState;
				combo |= inputOverlay.comboState;
			}
			keys[p] |= comboKeys(p, combo);
		}
		// It is added to player 1 and cleared in the same frame, so it reaches the core once. It
		// goes in before the netplay exchange, so a reset (4096) is also sent to the peer.
		if (pendingKeyState != 0) {
			keys[0] |= pendingKeyState;
			pendingKeyState = 0;
		}
		// netplay: keys to and from the peer
		exchangeNetplayKeys(keys);
		for (int p = 0; p < 4; p++) {
			FbaEmu.setKeyState(p, keys[p]);
		}
	}

	/**
	 * A combo press is held at least comboHoldTime frames; with turbo (comboEnabled) it repeats
	 * while held, on and off for comboHoldTime frames each.
	 */
	int comboKeys(int p, int combo) {
		// A hold time below 1 counts as 1, so a setting of 0 still gives each press one frame and
		// a turbo period of two frames.
		int hold = Math.max(ConfigWriter.comboHoldTime, 1);
		// A new press starts only after the previous one has ended (comboHeld 0), and the frame
		// count restarts then.
		if (combo != 0 && comboHeld[p] == 0) {
			comboFrames[p] = 0;
		}
		// With hold 8 and turbo off, a press lasting 3 frames is sent at frames 0 to 2 and kept
		// through comboHeld at frames 3 to 7. At frame 8 it ends and comboHeld is cleared.
		int frame = comboFrames[p]++;
		if (combo == 0) {
			if (frame < hold) {
				return comboHeld[p];
			}
			comboHeld[p] = 0;
			return 0;
		}
		comboHeld[p] = combo;
		// With turbo and hold 8, a held combo is sent at frames 0 to 7, dropped at 8 to 15 and
		// sent again at 16 to 23.
		if (ConfigWriter.comboEnabled && (frame / hold) % 2 == 1) {
			return 0;
		}
		return combo;
	}

	/**
	 * Called from the drawing threads when the view's size changed: the pad is laid out again on
	 * the main thread.
	 */
	void refreshOnMainThread() {
		// ControlsRunnable does the layout, because views may only be touched on the UI thread.
		runOnUiThread(new ControlsRunnable(this));
	}

	// ---- options grid, game menu, pad layout popup ----
	String[] buttonLabels;
	Dialog optionsMenuDialog;
	GridView buttonGrid;
	PlayerMenuPopup menuPopup;
	int new_key;
	int last_key;
	int popupX;
	int popupY;

	GameMenuReceiver gameMenuReceiver;

	/**
	 * The options grid (rows 0 to 11, ItemClickListener) in a dialog, and the receiver of the
	 * game menu's commands.
	 */
	void setupOptionsMenu() {
		buttonLabels = getResources().getStringArray(R.array.game_menu_items);
		buttonGrid = new GridView(this);
		buttonGrid.setNumColumns(4);
		buttonGrid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, buttonLabels));
		buttonGrid.setOnItemClickListener(new ItemClickListener(this, this));
		optionsMenuDialog = new AlertDialog.Builder(this).setView(buttonGrid).create();
		optionsMenuDialog.setOnCancelListener(new DialogCancelListener(this));
		optionsMenuDialog.setOnDismissListener(new DialogDismissListener(this));
		optionsMenuDialog.setOnKeyListener(new DialogKeyListener(this));
		optionsMenuDialog.setOnShowListener(new DialogShowListener(this));

		gameMenuReceiver = new GameMenuReceiver();
		IntentFilter filter = new IntentFilter("GameMenuAct.action");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it. Older versions take no flag.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(gameMenuReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(gameMenuReceiver, filter);
		}
	}

	/**
	 * The bundled search page, asked about this ROM.
	 */
	String getSearchPagePath() {
		// The ROM's base name from AppConfig.getBaseName becomes the q parameter.
		return "file:///android_asset/search.htm?q=" + AppConfig.getBaseName(romPath);
	}

	void showGameMenu() {
		startActivity(new Intent(this, GameMenuAct.class));
	}

	/**
	 * GameMenuAct's commands ("game cmd"): 1 settings, 2 save, 10 reset, 5 exit, 6 help, 7 the
	 * netplay menu (dialog 2). Save, reset and exit do what grid rows 0, 10 and 11 do.
	 */
	class GameMenuReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// An unknown or missing command, whose default is 0, does nothing.
			switch (intent.getIntExtra("game cmd", 0)) {
			case 1:
				startActivity(new Intent(FbaActivity.this, GameSettingScreen.class));
				break;
			case 2:
				// performItemClick runs ItemClickListener as if that cell had been tapped, but
				// with a null view.
				buttonGrid.performItemClick(null, 0, 0);
				break;
			case 10:
				buttonGrid.performItemClick(null, 10, 10);
				break;
			case 5:
				buttonGrid.performItemClick(null, 11, 11);
				break;
			case 6:
				Intent help = new Intent(FbaActivity.this, BrowserAct.class);
				help.putExtra("WEBVIEW_TITLE", getString(R.string.help));
				help.putExtra("WEBVIEW_URL", GameMenuAct.getHelpUrl());
				startActivity(help);
				break;
			case 7:
				showDialog(2);
				break;
			}
		}
	}

	/**
	 * The pad layout popup: alpha, button and stick scale, layout choice; dragged around by its
	 * background (WindowDragListener).
	 */
	class PlayerMenuPopup extends PopupWindow {
		final FbaActivity activity;

		PlayerMenuPopup(FbaActivity a) {
			super(a.getLayoutInflater().inflate(R.layout.pad_layout_menu, null),
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			activity = a;
			View v = getContentView();
			// One listener serves all nine buttons and tells them apart by view id.
			PadButtonClickListener l = new PadButtonClickListener(this);
			int[] ids = {R.id.alphainc, R.id.alphadec, R.id.button_scale_increase,
					R.id.button_scale_decrease, R.id.dpad2_scale_increase, R.id.dpad2_scale_decrease,
					R.id.layout_select, R.id.layout_done, R.id.layout_edit};
			for (int id : ids) {
				v.findViewById(id).setOnClickListener(l);
			}
			// Touches on the popup's background drag it; the buttons take their own clicks.
			v.setOnTouchListener(new WindowDragListener(a));
		}
	}
	// ---- netplay ----
	NetplaySession netplaySession;
	boolean netplayActive;
	Dialog connectDialog;
	final MessageHandler netplayHandler = new MessageHandler(this);

	/**
	 * How often the host sends its state again (message 1000), in ms.
	 */
	static final int SYNC_INTERVAL = 10000;

	/**
	 * The port a host listens on and a joiner's default: the "netplayPort" setting.
	 */
	int getNetplayPort() {
		// A non-numeric setting makes parseInt throw.
		return Integer.parseInt(AppConfig.getStringPrefDefault(this, "netplayPort", "7777"));
	}

	/**
	 * The host's state goes to the joiner: the core saves it to a file and its bytes are sent.
	 */
	void sendSyncState() {
		// The field is read into a local, so clearing it during the send does not affect this
		// call.
		NetplaySession session = netplaySession;
		File file = getStateFile();
		// A nonzero result from saveState means there is no state, and nothing is sent.
		if (session == null || FbaEmu.saveState(file.getPath()) != 0) {
			return;
		}
		try {
			// The file is read whole into memory; its length is cast to int.
			byte[] data = new byte[(int) file.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(file));
			in.readFully(data);
			in.close();
			session.sendState(data);
		} catch (IOException e) {
			// a state that cannot be read is not sent
		} finally {
			// Once a save has succeeded, the temporary file is always removed, whether it was sent
			// or not.
			file.delete();
		}
	}

	/**
	 * On connecting: the host's sync tick starts.
	 */
	void startSync() {
		scheduleSync();
	}

	/**
	 * Ends the session; the peer is told, and play goes on alone.
	 */
	void disconnectNetplay() {
		if (netplaySession != null) {
			netplaySession.close();
			netplaySession = null;
		}
		netplayActive = false;
		// Pending sync ticks are dropped, so a closed session sends no more state.
		netplayHandler.removeMessages(1000);
	}

	File getStateFile() {
		return new File(AppConfig.tmpDir + "netplay.state");
	}

	static void writeFile(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
	}

	/**
	 * The host's next sync tick; the joiner has none.
	 */
	void scheduleSync() {
		if (netplaySession != null && netplaySession.isHost()) {
			// Removing first keeps at most one tick pending, due SYNC_INTERVAL = 10000 ms later.
			netplayHandler.removeMessages(1000);
			netplayHandler.sendEmptyMessageDelayed(1000, SYNC_INTERVAL);
		}
	}

	/**
	 * Hosts over TCP on the port setting and waits for one peer.
	 */
	void joinSessionByIp() {
		int port = getNetplayPort();
		// Any running session is closed before the new one opens the port.
		disconnectNetplay();
		try {
			startNetplay(new NetplaySession(netplayHandler, port), getString(R.string.netplay_waiting, port));
		} catch (IOException e) {
			Toast.makeText(this, R.string.netplay_disconnected, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Bluetooth must be on to host (request 3) or to pick a device (request 4); when it is off the
	 * user is asked to turn it on, and onActivityResult goes on from there.
	 */
	boolean ensureBluetoothOn(int request) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// No adapter means the device has no Bluetooth, and the user is not asked anything.
		if (adapter == null) {
			Toast.makeText(this, R.string.netplay_no_bluetooth, Toast.LENGTH_LONG).show();
			return false;
		}
		if (!adapter.isEnabled()) {
			// This returns false now; the request code tells onActivityResult which step to
			// resume.
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), request);
			return false;
		}
		return true;
	}

	/**
	 * Hosts over Bluetooth; unless this device is discoverable, the user is asked to make it so.
	 */
	void startHostingSession() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		disconnectNetplay();
		try {
			startNetplay(new NetplaySession(netplayHandler, adapter), getString(R.string.netplay_waiting_bluetooth));
		} catch (IOException e) {
			Toast.makeText(this, R.string.netplay_disconnected, Toast.LENGTH_LONG).show();
			return;
		}
		// Hosting has already started when this check runs; the dialog only asks for visibility.
		if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
			new AlertDialog.Builder(this).setMessage(R.string.netplay_make_visible)
					.setPositiveButton(android.R.string.ok, new DialogClickListener(this)).show();
		}
	}

	void openDeviceList() {
		startActivityForResult(new Intent(this, DeviceListActivity.class), 5);
	}

	void requestDiscoverable() {
		Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		// Asks the system for 300 seconds of visibility.
		intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
		startActivity(intent);
	}

	/**
	 * Joins the TCP host typed in the address dialog; a port that is no number is the setting's.
	 */
	void joinNetplaySession(String host, String port) {
		int p;
		try {
			// For example, " 7000 " gives 7000 after trim, while "abc" or an empty field falls
			// back to the setting.
			p = Integer.parseInt(port.trim());
		} catch (NumberFormatException e) {
			p = getNetplayPort();
		}
		disconnectNetplay();
		startNetplay(new NetplaySession(netplayHandler, host, p), getString(R.string.netplay_connecting, host));
	}

	/**
	 * Starts the session's thread; the dialog shows until MessageHandler learns how it went, and
	 * replaces an earlier session's.
	 */
	void startNetplay(NetplaySession session, String message) {
		if (connectDialog != null) {
			connectDialog.dismiss();
		}
		// The field is set before start, so messages from the session's thread find it in place.
		netplaySession = session;
		session.start();
		// The dialog is indeterminate and cancelable. It is stored so that the next startNetplay
		// can close it.
		connectDialog = ProgressDialog.show(this, getString(R.string.netplay), message, true, true);
	}

	/**
	 * computeKeyState's hook, on the emulation thread: this side's player 1 keys go to the peer
	 * every frame (a reset as its own message); the peer's keys drive the other player, so on
	 * both sides player 1 is the host's and player 2 the joiner's.
	 */
	void exchangeNetplayKeys(int[] keys) {
		NetplaySession session = netplaySession;
		if (!netplayActive || session == null) {
			return;
		}
		// The reset bit (4096) travels as its own message and is masked out of the key word.
		if ((keys[0] & 4096) != 0) {
			session.sendReset();
		}
		session.sendKeys(keys[0] & ~4096);
		// A reset received from the peer is consumed here once and added to the remote key word.
		int remote = session.remoteKeys;
		if (session.remoteReset) {
			session.remoteReset = false;
			remote |= 4096;
		}
		// On the host, keys[0] stays its own and keys[1] becomes the peer's. On the joiner, its
		// own keys move to keys[1] and the host's go to keys[0]. For example, the joiner pressing
		// 0x10 while the host sends 0x01 gives {0x01, 0x10}.
		if (session.isHost()) {
			keys[1] = remote;
		} else {
			keys[1] = keys[0];
			keys[0] = remote;
		}
	}

	/**
	 * Dialog 2 is the netplay menu (MenuItemClickListener), 3 the address to join.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 2) {
			return new AlertDialog.Builder(this).setTitle(R.string.netplay)
					.setItems(R.array.netplay_items, new MenuItemClickListener(this)).create();
		} else if (id == 3) {
			// showDialog builds each id once and reuses it, so the saved address and port are
			// filled in when the dialog is first built.
			View view = getLayoutInflater().inflate(R.layout.net_address, null);
			((TextView) view.findViewById(R.id.hostname)).setText(AppConfig.getStringPrefDefault(this, "lastNetAddr", ""));
			((TextView) view.findViewById(R.id.port)).setText(String.valueOf(getNetplayPort()));
			return new AlertDialog.Builder(this).setTitle(R.string.netplay_address).setView(view)
					.setPositiveButton(R.string.netplay_connect, new NetAddressDialogListener(this))
					.setNegativeButton(android.R.string.cancel, null).create();
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Bluetooth turned on goes on to hosting (3) or to the device list (4); the device picked in
	 * the list (5) is joined.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A refused request or a cancelled device list leaves everything as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == 3) {
			startHostingSession();
		} else if (requestCode == 4) {
			openDeviceList();
		} else if (requestCode == 5) {
			// The address picked in DeviceListActivity names the remote device that the new
			// session connects to.
			String address = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
			disconnectNetplay();
			startNetplay(new NetplaySession(netplayHandler, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)),
					getString(R.string.netplay_connecting, address));
		}
	}
}
