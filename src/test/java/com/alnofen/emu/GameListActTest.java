/*
 * Tests the ROM browser in folder mode, against files laid out in an "fba" folder on external
 * storage. setUp sets gameListMode to 1 and creates files of chosen sizes: ROM zips, a patched ROM
 * with a .dat under .romdata, a .fba file, a text file and a subfolder. Each load ends when
 * loadingDialog closes, so waitLoad polls that dialog while idling the main looper. The row
 * helpers build adapter views directly, so any position can be read without layout. The tests
 * cover first start, an empty folder, the Chinese title map, navigation kept across restarts, the
 * long-press menu, the more-menu filters, download refresh, the letter overlay and exiting with a
 * double back press.
 */
package com.alnofen.emu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameListActTest {
	/**
	 * The external fba folder that the activity is expected to choose on first start.
	 */
	File fba;

	static void file(File f, long size) throws Exception {
		f.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			// setLength sizes the file without writing content, which is enough for the size
			// column: 1536 bytes shows as "1.5 KB", 3500000 as "3.3 MB" and 1024 still as "1024
			// Bytes".
			raf.setLength(size);
		}
	}

	@Before
	public void setUp() throws Exception {
		AppConfig.gameListMode = 1;
		fba = new File(Environment.getExternalStorageDirectory(), "fba");
		file(new File(fba, "sf2.zip"), 1536);
		file(new File(fba, "kof98.zip"), 3500000);
		file(new File(fba, "mygame.zip"), 1024);
		file(new File(fba, "patched.zip"), 10);
		file(new File(fba, ".romdata/patched.dat"), 10);
		file(new File(fba, "demo.fba"), 20);
		file(new File(fba, "notes.txt"), 5);
		file(new File(fba, "sub/ffight.zip"), 5);
	}

	static void waitLoad(GameListAct act) throws Exception {
		// Polls at most 200 rounds of 20 ms, about four seconds, idling the main looper each round
		// so posted results can run; the final idle flushes anything posted as the dialog closed.
		for (int i = 0; i < 200 && act.loadingDialog.isShowing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static GameListAct start(ActivityController<GameListAct> c) throws Exception {
		GameListAct act = c.setup().get();
		waitLoad(act);
		return act;
	}

	static ListView list(GameListAct act) {
		return (ListView) act.findViewById(R.id.RecordListView);
	}

	static View row(GameListAct act, int i) {
		// Builds a fresh row view from the adapter instead of reading laid-out children, so any
		// position can be inspected without scrolling.
		return list(act).getAdapter().getView(i, null, list(act));
	}

	static TextView text(View row, int id) {
		return (TextView) row.findViewById(id);
	}

	static List<String> rows(GameListAct act) {
		List<String> out = new ArrayList<String>();
		// Starts at 1 to skip the parent row at position 0, and joins title and name with '|'.
		for (int i = 1; i < list(act).getAdapter().getCount(); i++) {
			View r = row(act, i);
			out.add(text(r, R.id.GameTitle).getText() + "|" + text(r, R.id.GameName).getText());
		}
		return out;
	}

	static int find(GameListAct act, String title) {
		for (int i = 0; i < list(act).getAdapter().getCount(); i++) {
			if (text(row(act, i), R.id.GameTitle).getText().toString().equals(title)) return i;
		}
		return -1;
	}

	static void click(GameListAct act, int pos) throws Exception {
		list(act).performItemClick(row(act, pos), pos, pos);
		// Waits only when the click started a load, as entering a folder does; opening a game
		// starts none.
		if (act.loadingDialog.isShowing()) waitLoad(act);
	}

	@Test
	public void firstStartListsExternalFbaFolderWithSizesColoursAndIcons() throws Exception {
		GameListAct act = start(Robolectric.buildActivity(GameListAct.class));
		assertEquals(fba.getPath(), act.romDir);
		// First start unpacks bundled files: game icons into infoDir/icon and neogeo.zip into the
		// ROM folder.
		assertTrue(new File(AppConfig.infoDir + "icon/zzyzzyxx.ico").exists());
		assertTrue(new File(fba, "neogeo.zip").exists());
		// Parent row, the folder, then ROMs by title; neogeo.zip, pgm.zip, notes.txt and hidden folders get no row.
		assertEquals(fba.getPath(), text(row(act, 0), R.id.GameName).getText().toString());
		// The folder row shows "files:1" for its single file, and demo.fba shows "fba game" in
		// place of a file name.
		assertEquals(List.of("sub|files:1", "demo|fba game  (20 Bytes)", "kof98|kof98.zip  (3.3 MB)",
				"mygame|mygame.zip  (1024 Bytes)", "patched|patched.zip  (10 Bytes)", "sf2|sf2.zip  (1.5 KB)"),
				rows(act));
		// Black: known to drvrom.xml; red: unknown; blue: unknown with a .dat.
		assertEquals(Color.BLACK, text(row(act, find(act, "sf2")), R.id.GameTitle).getCurrentTextColor());
		assertEquals(Color.RED, text(row(act, find(act, "mygame")), R.id.GameTitle).getCurrentTextColor());
		assertEquals(Color.BLUE, text(row(act, find(act, "patched")), R.id.GameTitle).getCurrentTextColor());
		// The icon is read from the folder gameicon.zip was unpacked into.
		assertEquals(AppConfig.infoDir + "icon/sf2.ico",
				shadowOf((Bitmap) act.gameItems.get(find(act, "sf2")).get("GameThumb")).getCreatedFromPath());
	}

	@Test
	public void emptyFolderSaysNoGameFound() throws Exception {
		new File(fba, "empty").mkdirs();
		GameListAct act = start(Robolectric.buildActivity(GameListAct.class));
		click(act, find(act, "empty"));
		// With no ROM inside, only the parent row remains.
		assertEquals(1, list(act).getCount());
		assertEquals(act.getString(R.string.no_game_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chineseLocaleUsesGbkTitleMap() throws Exception {
		RuntimeEnvironment.setQualifiers("zh-rCN");
		GameListAct act = start(Robolectric.buildActivity(GameListAct.class));
		// Under the zh-rCN locale kof98 shows as 拳皇98 and sf2 as 街头霸王II, while mygame keeps its
		// file name.
		assertEquals("拳皇98", text(row(act, find(act, "拳皇98")), R.id.GameTitle).getText().toString());
		assertTrue(find(act, "街头霸王II") > 0);
		assertTrue(find(act, "mygame") > 0);
	}

	@Test
	public void navigationEntersFolderGoesUpOpensGameAndRemembersFolder() throws Exception {
		ActivityController<GameListAct> c = Robolectric.buildActivity(GameListAct.class);
		GameListAct act = start(c);
		click(act, find(act, "sub"));
		assertEquals(new File(fba, "sub").getPath(), act.romDir);
		assertEquals(List.of("ffight|ffight.zip  (5 Bytes)"), rows(act));
		// The activity is destroyed and rebuilt to show that the current folder is saved and
		// restored.
		c.pause().stop().destroy();
		act = start(Robolectric.buildActivity(GameListAct.class));
		assertEquals(new File(fba, "sub").getPath(), act.romDir);
		// Row 0 is the parent row, which goes back up to fba.
		click(act, 0);
		assertEquals(fba.getPath(), act.romDir);
		click(act, find(act, "sf2"));
		Intent intent = shadowOf(act).getNextStartedActivity();
		assertEquals(GameDetail.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(fba, "sf2.zip").getPath(), intent.getStringExtra("romPath"));
		assertEquals("sf2", intent.getStringExtra("romTitle"));
	}

	static AlertDialog longPress(GameListAct act, int pos) {
		// Calls the long-click listener directly; it must return true for a ROM row, and the
		// helper returns the dialog it opened.
		assertTrue(list(act).getOnItemLongClickListener().onItemLongClick(list(act), row(act, pos), pos, pos));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void longPressWritesFlagAndDeletesAfterAsking() throws Exception {
		GameListAct act = start(Robolectric.buildActivity(GameListAct.class));
		// Row 1 is the sub folder, so a long press there is not handled.
		assertFalse(list(act).getOnItemLongClickListener().onItemLongClick(list(act), row(act, 1), 1, 1));
		shadowOf(longPress(act, find(act, "mygame"))).clickOnItem(0);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("mygame", false));
		shadowOf(longPress(act, find(act, "mygame"))).clickOnItem(1);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(act).getBoolean("mygame", true));
		// Items 0 and 1 set and clear a boolean preference keyed by the ROM name; item 2 asks
		// first, then deletes the file and reloads the list.
		shadowOf(longPress(act, find(act, "mygame"))).clickOnItem(2);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waitLoad(act);
		assertFalse(new File(fba, "mygame.zip").exists());
		assertEquals(-1, find(act, "mygame"));
		assertTrue(find(act, "sf2") > 0);
	}

	static void moreMenu(GameListAct act, int pos) {
		act.findViewById(R.id.LeftButton).performClick();
		assertTrue(act.moreMenuPopup.isShowing());
		ListView menu = (ListView) act.moreMenuPopup.getContentView().findViewById(R.id.popup_listview);
		// Calls the popup's item listener for position pos without a row view.
		menu.performItemClick(null, pos, pos);
	}

	@Test
	public void moreMenuFiltersByBoardAndTypeAndStartsScreens() throws Exception {
		GameListAct act = start(Robolectric.buildActivity(GameListAct.class));
		moreMenu(act, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		waitLoad(act);
		assertEquals("Neo Geo", act.leftButton.getText().toString());
		// Board item 3 sets the left button to "Neo Geo" and keeps only kof98 under the folder
		// row.
		assertEquals(List.of("sub|files:1", "kof98|kof98.zip  (3.3 MB)"), rows(act));
		moreMenu(act, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		waitLoad(act);
		// Item 5 of the board dialog keeps demo, mygame and patched and drops sf2 and kof98.
		assertEquals(List.of("sub", "demo", "mygame", "patched"), titles(act));
		moreMenu(act, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitLoad(act);
		assertEquals("Fighting", act.leftButton.getText().toString());
		// Entry 0 filters by game type; item 0 is "Fighting", which keeps kof98 and sf2.
		assertEquals(List.of("sub", "kof98", "sf2"), titles(act));
		act.onPause();
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(act).getInt("PREF_ELIST_GAMETYPE", -1));
		// onPause stores the chosen type and a list mode of 4, which the filter moved away from
		// the 1 set in setUp.
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(act).getInt("PREF_GAMELIST_MODE", -1));

		moreMenu(act, 5);
		assertEquals(AboutAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		act.findViewById(R.id.RightButton).performClick();
		ListView popup = (ListView) act.sortPopup.getContentView().findViewById(R.id.popup_listview);
		// Sort popup entry 1 opens the browser at resUrl.
		popup.performItemClick(null, 1, 1);
		Intent browser = shadowOf(act).getNextStartedActivity();
		assertEquals(BrowserAct.class.getName(), browser.getComponent().getClassName());
		assertEquals(act.resUrl, browser.getStringExtra("WEBVIEW_URL"));
		act.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
		assertEquals(OptionAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	static List<String> titles(GameListAct act) {
		List<String> out = new ArrayList<String>();
		for (String r : rows(act)) out.add(r.substring(0, r.indexOf('|')));
		return out;
	}

	@Test
	public void downloadRefreshLetterOverlayAndBackTwiceExit() throws Exception {
		GameListAct act = start(Robolectric.buildActivity(GameListAct.class));
		file(new File(fba, "avsp.zip"), 5);
		// The download-complete broadcast makes the list rescan, so avsp.zip, written after start,
		// appears along with a toast.
		act.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		shadowOf(Looper.getMainLooper()).idle();
		waitLoad(act);
		assertTrue(find(act, "avsp") > 0);
		assertEquals(act.getString(R.string.download_complete_refresh), ShadowToast.getTextOfLatestToast());

		// Dragging the list shows the first letter of the top row; letting go hides it.
		long t = SystemClock.uptimeMillis();
		list(act).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// The scroll listener is read by reflection from AbsListView's private field, since the
		// list offers no getter for it.
		Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
		f.setAccessible(true);
		AbsListView.OnScrollListener scroll = (AbsListView.OnScrollListener) f.get(list(act));
		scroll.onScrollStateChanged(list(act), AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		// First visible item 2 is avsp (parent row 0, sub 1), so the overlay shows "a" while the
		// touch scroll lasts.
		scroll.onScroll(list(act), 2, 2, 8);
		assertEquals(View.VISIBLE, act.letterOverlay.getVisibility());
		assertEquals("a", act.letterOverlay.getText().toString());
		scroll.onScrollStateChanged(list(act), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(View.INVISIBLE, act.letterOverlay.getVisibility());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and only shows press_back_again; the second one
		// finishes the activity.
		assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(act.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		act.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(act.isFinishing());
	}
}
