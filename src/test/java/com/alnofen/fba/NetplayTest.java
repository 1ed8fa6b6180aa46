/*
 * Tests netplay between FbaActivity instances in one process. It covers TCP host and join on a
 * free local port, the framed messages a raw socket sees, failing connections, and the Bluetooth
 * device list and host paths. Each game comes from start(), which records it in games so tearDown
 * can disconnect every session and close the one shared core. Since all activities share that
 * core, a side's own key write is cleared with FbaEmu.setKeyState before checking what arrived
 * from the other side. Network work runs on other threads and reports back through the main
 * looper, so tests poll with until(), which idles the looper between tries.
 */
package com.alnofen.fba;

import static org.junit.Assert.*;
import static com.alnofen.fba.FbaActivityTest.coreKeys;
import static com.alnofen.fba.FbaActivityTest.frames;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alnofen.emu.AppConfig;
import com.alnofen.emu.DeviceListActivity;
import com.alnofen.emu.R;
import com.alnofen.newinput.PadSprite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NetplayTest {
	Application app;
	String rom;
	/**
	 * A port found free in setUp and stored as the netplayPort preference; hosts listen on it and
	 * the join dialog fills it in.
	 */
	int port;
	/**
	 * Every activity started, so teardown can reach all of them.
	 */
	final List<FbaActivity> games = new ArrayList<>();

	@Before
	public void setUp() throws IOException {
		app = RuntimeEnvironment.getApplication();
		AppConfig.initFiles(app);
		AppConfig.renderMode = 0;
		AppConfig.padSlot = 0;
		rom = AppConfig.romDir + "mygame.zip";
		Files.write(new File(rom).toPath(), "rom".getBytes());
		// Binding port 0 lets the system pick a free port; the socket closes right away so a game
		// can bind the same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// commit writes synchronously, so the activities started afterwards read the port.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("netplayPort", "" + port).commit();
	}

	@After
	public void tearDown() {
		// Every game is disconnected first, since two activities can hold the two ends of one
		// session.
		for (FbaActivity game : games) {
			game.disconnectNetplay();
		}
		if (!games.isEmpty()) {
			// There is only one core, so a single close is enough.
			games.get(0).emulatorView.onClose();
		}
	}

	FbaActivity start() {
		Intent intent = new Intent(app, FbaActivity.class).putExtra("romPath", rom).putExtra("startMode", 0);
		FbaActivity game = Robolectric.buildActivity(FbaActivity.class, intent).setup().get();
		idle();
		games.add(game);
		return game;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until c holds, at most 5 s. */
	static boolean until(Callable<Boolean> c) throws Exception {
		// Up to 250 tries 20 ms apart, about 5 s; unlike waitFor it idles the looper, so callbacks
		// posted from network threads get to run.
		for (int i = 0; i < 250; i++) {
			if (c.call()) {
				return true;
			}
			Thread.sleep(20);
			idle();
		}
		return false;
	}

	/** Picks row item of the netplay menu. */
	static void netplayMenu(FbaActivity game, int item) {
		// Dialog id 2 is the netplay menu; these tests use item 0 to host, 1 to join, 2 to host
		// over Bluetooth, 3 to join over Bluetooth and 4 to disconnect.
		game.showDialog(2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}




	static void press(FbaActivity game, int button) {
		// Only a DOWN is sent, so the button stays held for the checks that follow.
		PadSprite s = game.inputOverlay.buttons[button];
		game.inputOverlay.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, s.centerX, s.centerY, 0));
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// Both "devices" share one core here: a side's own write to it is undone before the other
	// side's frame shows what reached it.
	@Test
	public void hostAndJoinerPlayOneGameOverTcp() throws Exception {
		FbaActivity host = start();
		FbaActivity joiner = start();
		// Runs the shared core to frame 5 before either side connects.
		FbaEmu.coreLoop(5);
		netplayMenu(host, 0);
		netplayMenu(joiner, 1);
		AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) address.findViewById(R.id.hostname)).setText("127.0.0.1");
		// The port field arrives already filled from the preference.
		assertEquals("" + port, ((TextView) address.findViewById(R.id.port)).getText().toString());
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the host's connect sends its state (frame 5); the joiner, gone on to 8, loads it
		for (long end = System.currentTimeMillis() + 5000; !host.netplayActive && System.currentTimeMillis() < end;) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				Thread.sleep(20);
			}
		}
		// A successful join records the address for next time.
		assertEquals("127.0.0.1", AppConfig.getStringPref(app, "lastNetAddr"));
		assertTrue(host.netplaySession.isHost());
		FbaEmu.coreLoop(3);
		// until idles the looper, which lets the joiner load the received state and drop its
		// connect dialog.
		assertTrue(until(() -> joiner.netplayActive && frames() == 5));
		assertNull(joiner.connectDialog);

		press(host, 7); // A
		host.computeKeyState();
		// Clears the host's own write, so only the joiner's computeKeyState, using what arrived
		// from the host, can set 0x80 in player 1's value.
		FbaEmu.setKeyState(0, 0);
		assertTrue(until(() -> { joiner.computeKeyState(); return coreKeys(0) == 0x80; }));
		assertEquals(0, coreKeys(1));
		press(joiner, 9); // B drives player 2
		joiner.computeKeyState();
		assertEquals(0x200, coreKeys(1));
		// Clears the joiner's write of 0x200, so it has to come back through the host.
		FbaEmu.setKeyState(1, 0);
		assertTrue(until(() -> { host.computeKeyState(); return coreKeys(1) == 0x200; }));

		// Row 10 sends 4096 from the joiner; the host must see it alongside the held B, and only
		// once.
		joiner.buttonGrid.performItemClick(null, 10, 10); // reset
		joiner.computeKeyState();
		FbaEmu.setKeyState(1, 0);
		assertTrue(until(() -> { host.computeKeyState(); return (coreKeys(1) & 4096) != 0; }));
		host.computeKeyState();
		assertEquals(0x200, coreKeys(1)); // once

		// Item 4 ends the joiner's session at once; the host learns of it through the peer-left
		// toast, drops its session, and then computes zero for player 2.
		netplayMenu(joiner, 4);
		assertNull(joiner.netplaySession);
		assertTrue(until(() -> app.getString(R.string.netplay_peer_left).equals(toast())));
		assertNull(host.netplaySession);
		host.computeKeyState();
		assertEquals(0, coreKeys(1)); // host plays on alone
	}

	@Test
	public void framedMessagesArriveInOrderAndALostPeerEndsTheSession() throws Exception {
		FbaActivity host = start();
		netplayMenu(host, 0);
		Socket peer = new Socket("127.0.0.1", port);
		peer.setSoTimeout(5000); // a read that gets nothing fails instead of hanging
		DataInputStream in = new DataInputStream(peer.getInputStream());
		DataOutputStream out = new DataOutputStream(peer.getOutputStream());
		assertTrue(until(() -> host.netplayActive));
		// type 3 state, a four-byte length, the core's state file
		assertEquals(NetplaySession.MSG_STATE, in.readByte());
		// readInt is big-endian, matching what DataOutputStream writes.
		byte[] state = new byte[in.readInt()];
		in.readFully(state);
		assertTrue(new String(state).startsWith("fbastate\nrom mygame\n"));

		// keys sent after a state apply only once it is loaded
		String sent = "fbastate\nrom mygame\nframe 42\nkeys" + String.join("", Collections.nCopies(16, " 0"));
		out.writeByte(NetplaySession.MSG_STATE);
		out.writeInt(sent.length());
		out.writeBytes(sent);
		// A keys message is the type byte, a length of 4, then the key int 0x40.
		out.writeByte(NetplaySession.MSG_KEYS);
		out.writeInt(4);
		out.writeInt(0x40);
		out.flush();
		// Waits until the reader thread has posted work to the main looper but does not run it;
		// remoteKeys still at 0 shows the keys wait behind the state that is not yet loaded.
		for (long end = System.currentTimeMillis() + 5000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		Thread.sleep(100);
		assertEquals(0, host.netplaySession.remoteKeys);
		assertTrue(until(() -> frames() == 42 && host.netplaySession.remoteKeys == 0x40));

		peer.close();
		// Closing the peer's socket ends the host's session with the connection-lost toast.
		assertTrue(until(() -> app.getString(R.string.netplay_connection_lost).equals(toast())));
		assertNull(host.netplaySession);
		assertFalse(host.netplayActive);

		// nobody listening: the default reason
		netplayMenu(host, 1);
		AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) address.findViewById(R.id.hostname)).setText("127.0.0.1");
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(until(() -> app.getString(R.string.netplay_disconnected).equals(toast())));
	}

	@Test
	public void joinToAPortOutOfRangeEndsLikeAFailedConnection() throws Exception {
		FbaActivity game = start();
		netplayMenu(game, 0);
		Dialog waiting = game.connectDialog;
		netplayMenu(game, 1);
		AlertDialog address = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) address.findViewById(R.id.hostname)).setText("127.0.0.1");
		((TextView) address.findViewById(R.id.port)).setText("99999");
		address.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(waiting.isShowing()); // the new join replaced the host's dialog
		assertTrue(until(() -> app.getString(R.string.netplay_disconnected).equals(toast())));
		assertNull(game.connectDialog);
		assertNull(game.netplaySession);
	}

	@Test
	public void deviceListPicksABluetoothHostToJoin() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(paired).setName("Pad");
		shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
		// Paired devices are listed on the screen as name, a newline, then the address.
		shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
		FbaActivity game = start();
		netplayMenu(game, 3);
		// Joining over Bluetooth starts DeviceListActivity for a result, and that request's intent
		// is used to build the list screen.
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, request).setup().get();
		ListView pairedList = (ListView) list.findViewById(R.id.paired_devices);
		assertEquals("Pad\n00:11:22:33:44:55", pairedList.getAdapter().getItem(0));

		View scan = list.findViewById(R.id.button_scan);
		scan.performClick();
		// Scanning starts discovery and hides the scan button.
		assertTrue(adapter.isDiscovering());
		assertEquals(View.GONE, scan.getVisibility());
		BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:FF");
		shadowOf(other).setName("Other");
		// The paired device being found again is left out of the new-devices list, so only Other
		// is listed.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, paired));
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		ListView found = (ListView) list.findViewById(R.id.new_devices);
		assertEquals(1, found.getAdapter().getCount());
		// populateItems creates the list's rows so the click can reach one of them.
		shadowOf(found).populateItems();
		shadowOf(found).performItemClick(0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		Intent result = shadowOf(list).getResultIntent();
		assertEquals("AA:BB:CC:DD:EE:FF", result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		// Handing the result back makes the game join that address as a client.
		shadowOf(game).receiveResult(request, Activity.RESULT_OK, result);
		assertTrue(until(() -> game.netplayActive));
		assertFalse(game.netplaySession.isHost());
	}

	@Test
	public void placeholderRowsOfTheDeviceListPickNothing() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		idle();
		// With nothing paired or found, each list shows one placeholder row; clicking it sets no
		// result and keeps the screen open.
		for (int id : new int[] {R.id.paired_devices, R.id.new_devices}) {
			ListView rows = (ListView) list.findViewById(id);
			shadowOf(rows).populateItems();
			shadowOf(rows).performItemClick(0); // "No devices have been paired", "No devices found"
		}
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
		assertFalse(list.isFinishing());
	}

	@Test
	public void bluetoothHostIsTurnedOnMadeVisibleAndTakesAPeer() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// With the adapter off, hosting first asks to enable Bluetooth and creates no session
		// until the result comes back.
		shadowOf(adapter).setEnabled(false);
		FbaActivity game = start();
		netplayMenu(game, 2);
		Intent enable = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
		assertNull(game.netplaySession);
		shadowOf(adapter).setEnabled(true);
		// RESULT_OK with the adapter now on creates the host session.
		shadowOf(game).receiveResult(enable, Activity.RESULT_OK, null);
		assertTrue(game.netplaySession.isHost());
		// The confirm dialog's positive button leads to the discoverable request.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(game).getNextStartedActivity().getAction());
		// The shadow's server reports a connection from this device, which has to activate the
		// session.
		shadowOf(game.netplaySession.btServer).deviceConnected(adapter.getRemoteDevice("00:11:22:33:44:55"));
		assertTrue(until(() -> game.netplayActive));
	}
}
