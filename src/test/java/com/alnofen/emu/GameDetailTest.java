/*
 * Exercises the game details screen for a ROM named mygame, with fixtures that setUp spreads over
 * the screenshot, state and patch folders. The helpers write text and blank PNG files, creating
 * parent folders first. open() starts the screen with romPath and romTitle extras, then idles the
 * main looper so posted work has run before any check. The tests cover the info text and
 * screenshot deletion, and the mode radio that moves the grid between patch and state adapters and
 * the patch tree. They also cover checking patches, previews, setting a wallpaper from a state
 * thumbnail, starting the game, the gamepad start key and the options menu. Several checks read
 * static fields of GameDetail, such as patchChecked and treeNodes.
 */
package com.alnofen.emu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.alnofen.fba.FbaActivity;
import com.alnofen.fba.FbaEmu;
import com.alnofen.treeview.TreeViewList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GameDetailTest {
	String rom;

	/**
	 * Writes an empty ARGB bitmap of the given size as PNG; the size matters where a test reads it
	 * back, as with the 64x48 state thumbnail used for the wallpaper.
	 */
	static void png(String path, int w, int h) throws IOException {
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void write(String path, String text) throws IOException {
		new File(path).getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes());
	}

	@Before
	public void setUp() throws IOException {
		AppConfig.initPaths(RuntimeEnvironment.getApplication());
		rom = AppConfig.romDir + "mygame.zip";
		write(rom, "rom");
		png(AppConfig.screenshotDir + "mygame_1.png", 40, 30);
		png(AppConfig.screenshotDir + "mygame_2.png", 40, 30);
		// mygame2_1.png belongs to another game and mygame_3.jpg has another extension; both must
		// stay out of this ROM's gallery.
		png(AppConfig.screenshotDir + "mygame2_1.png", 40, 30);
		write(AppConfig.screenshotDir + "mygame_3.jpg", "x");
		// Save slots 0 and 3; only slot 0 gets a .png thumbnail beside it.
		write(AppConfig.statesDir + "mygame.0", "state");
		png(AppConfig.statesDir + "mygame.0.png", 64, 48);
		write(AppConfig.statesDir + "mygame.3", "state");
		// In each patch .dat the first line is a slash-separated category path, used for grid
		// titles and tree nodes, and the rest is the description; b.png is the preview for b.dat.
		String ips = AppConfig.ipsDir + "mygame/";
		write(ips + "a.dat", "Hacks/Moves/Super\r\nSuper moves\r\n\r\nby me");
		write(ips + "b.dat", "Hacks/Colors\r\nNew colours");
		write(ips + "c.dat", "Hacks 2\r\nA plain patch");
		png(ips + "b.png", 50, 50);
	}

	GameDetail open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameDetail.class);
		intent.putExtra("romPath", rom).putExtra("romTitle", "My Game");
		GameDetail gd = Robolectric.buildActivity(GameDetail.class, intent).setup().get();
		idle();
		return gd;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(GameDetail gd, int id) {
		gd.findViewById(id).performClick();
		idle();
	}

	@Test
	public void showsInfoAndDeletesSelectedScreenshot() {
		GameDetail gd = open();
		assertEquals("My Game", ((TextView) gd.findViewById(R.id.textview_detail)).getText().toString());
		String info = ((TextView) gd.findViewById(R.id.textview_details)).getText().toString();
		assertTrue(info, info.startsWith("mygame @ "));
		// The block ends with AppConfig.romFileInfo of the same ROM, so the test follows that
		// method's format instead of fixing the size text.
		assertTrue(info, info.contains("\nunknown\nHORSHOOT\n" + AppConfig.romFileInfo(rom)));
		// only mygame_N.png are this ROM's screenshots
		assertEquals(2, gd.gallery.getAdapter().getCount());
		gd.gallery.setSelection(1);
		idle();
		assertEquals(1, gd.selectedPosition);
		String selected = gd.screenshotFiles.get(1);
		// With selectedPosition 1, the context delete removes that screenshot, keeps the other,
		// shows deleteSuccess and leaves the gallery with one item.
		gd.onContextItemSelected(new RoboMenuItem());
		assertFalse(new File(selected).exists());
		assertTrue(new File(gd.screenshotFiles.get(0)).exists());
		assertEquals(gd.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast());
		assertEquals(1, gd.gallery.getAdapter().getCount());
		gd.selectedPosition = 0;
		// Deleting the file outside the screen makes the next context delete fail, which must show
		// deleteError rather than deleteSuccess.
		new File(gd.screenshotFiles.get(0)).delete();
		gd.onContextItemSelected(new RoboMenuItem());
		assertEquals(gd.getString(R.string.deleteError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void modeRadioSwitchesStatesPatchGridAndTree() {
		GameDetail gd = open();
		GridView grid = gd.screenshotGrid;
		// The screen opens in patch mode: the grid shows patchAdapter and the tree is hidden.
		assertSame(gd.patchAdapter, grid.getAdapter());
		assertEquals(View.GONE, gd.treeView.getVisibility());
		// Grid titles number patches from 1 ahead of their path, so c.dat, the third, reads
		// "3:Hacks 2".
		assertTrue(gd.patchAdapter.titles[2].startsWith("3:Hacks 2"));
		click(gd, R.id.game_detail_screen_first);
		assertSame(gd.screenshotAdapter, grid.getAdapter());
		assertEquals(2, grid.getAdapter().getCount());
		TextView title = (TextView) grid.getChildAt(1).findViewById(R.id.title);
		// Slot 3 is labelled "State 4", since slots are shown counted from 1.
		assertTrue(title.getText().toString().startsWith("State 4\n"));
		click(gd, R.id.game_detail_select_cheat);
		assertEquals(View.VISIBLE, gd.treeView.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		// The tree starts collapsed, with the two top-level rows "Hacks" and "Hacks 2".
		assertEquals(2, gd.treeView.getAdapter().getCount());
	}

	@Test
	public void patchGridChecksPatchesAndShowsPreviews() {
		GameDetail gd = open();
		GridView grid = gd.screenshotGrid;
		View item = grid.getChildAt(0);
		TextView badge = (TextView) item.findViewById(R.id.badge);
		assertNull(badge.getCompoundDrawables()[0]);
		// In patch mode a tap sets patchChecked, adds the id to selectedIds and sets the badge's
		// left drawable; a second tap undoes all three.
		grid.performItemClick(item, 0, 0);
		assertTrue(GameDetail.patchChecked[0]);
		assertTrue(gd.selectedIds.contains(0L));
		assertNotNull(badge.getCompoundDrawables()[0]);
		grid.performItemClick(item, 0, 0);
		assertFalse(GameDetail.patchChecked[0]);
		assertTrue(gd.selectedIds.isEmpty());
		// a.dat has no preview, b.png is b.dat's
		assertTrue(desc(grid, 0).contains("missing_image"));
		assertFalse(desc(grid, 1).contains("missing_image"));
		// in the states mode a tap checks nothing
		click(gd, R.id.game_detail_screen_first);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertFalse(GameDetail.patchChecked[0]);
	}

	/**
	 * Returns the description Robolectric's shadow keeps for the thumbnail bitmap, so a test can
	 * tell the missing_image resource from a decoded preview.
	 */
	static String desc(GridView grid, int i) {
		android.widget.ImageView image = (android.widget.ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail);
		Bitmap bmp = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
		return ((ShadowBitmap) org.robolectric.shadow.api.Shadow.extract(bmp)).getDescription();
	}

	@Test
	public void patchTreeBuildsKeysExpandsAndChecks() throws IOException {
		// The tall screen gives the tree room to lay out all five expanded rows, since rowText and
		// tapRow read laid-out children.
		RuntimeEnvironment.setQualifiers("h1000dp");
		GameDetail gd = open();
		GameDetail.PatchNode[] nodes = GameDetail.treeNodes;
		String[] paths = {"Hacks", "Hacks/Colors", "Hacks/Moves", "Hacks/Moves/Super", "Hacks 2"};
		int[] keys = {10, 50, 20, 70, 20};
		// index is the patch's position (a.dat 0, b.dat 1, c.dat 2); -1 marks a category with no
		// patch of its own.
		int[] index = {-1, 1, -1, 0, 2};
		for (int i = 0; i < paths.length; i++) {
			assertEquals(paths[i], nodes[i].path);
			assertEquals(keys[i], nodes[i].sortKey);
			assertEquals(index[i], nodes[i].index);
		}
		click(gd, R.id.game_detail_select_cheat);
		TreeViewList tree = gd.treeView;
		assertEquals("Hacks", rowText(tree, 0));
		// Category rows hide the checkbox; only patch rows can be checked.
		assertEquals(View.GONE, tree.getChildAt(0).findViewById(R.id.file_explorer_list_item_check).getVisibility());
		tapRow(tree, 0);
		// After "Hacks" expands, "Hacks/Moves" sits at row 2; expanding it gives Hacks, Colors,
		// Moves, Super, Hacks 2, which is five rows with the leaf "Super" at row 3.
		tapRow(tree, 2);
		assertEquals(5, tree.getAdapter().getCount());
		assertEquals("Super", rowText(tree, 3));
		tapRow(tree, 3);
		assertTrue(GameDetail.patchChecked[0]);
		assertTrue(((CheckBox) tree.getChildAt(3).findViewById(R.id.file_explorer_list_item_check)).isChecked());
		// Tapping "Hacks" again folds its whole subtree, leaving two rows.
		tapRow(tree, 0);
		assertEquals(2, tree.getAdapter().getCount());
		assertEquals("Hacks 2", rowText(tree, 1));
		// PREF_IPS_DETAIL2 shows the whole description
		PreferenceManager.getDefaultSharedPreferences(gd).edit().putBoolean("PREF_IPS_DETAIL2", true).commit();
		// Switching modes away and back rebuilds the tree so the new preference shows in its rows.
		click(gd, R.id.game_detail_screen_first);
		click(gd, R.id.game_detail_select_cheat);
		assertEquals("Hacks 2\r\nA plain patch", rowText(tree, 1));
		// a patch named like a category: its row comes first with a box, the category keeps its branch
		write(AppConfig.ipsDir + "mygame/d.dat", "Hacks\r\nBase hack");
		gd = open();
		click(gd, R.id.game_detail_select_cheat);
		tree = gd.treeView;
		assertEquals(View.GONE, tree.getChildAt(1).findViewById(R.id.file_explorer_list_item_check).getVisibility());
		tapRow(tree, 0);
		// d.dat is the fourth patch, so tapping its row checks index 3.
		assertTrue(GameDetail.patchChecked[3]);
	}

	static String rowText(TreeViewList tree, int i) {
		return ((TextView) tree.getChildAt(i).findViewById(R.id.file_explorer_list_item_name)).getText().toString();
	}

	static void tapRow(TreeViewList tree, int i) {
		// Passes the adapter's item id, so the tree's listener gets the id a real tap would give.
		tree.performItemClick(tree.getChildAt(i), i, tree.getAdapter().getItemId(i));
		idle();
	}

	@Test
	public void stateThumbnailSetsWallpaper() {
		GameDetail gd = open();
		click(gd, R.id.game_detail_screen_first);
		// A state thumbnail tap opens a two-item dialog, and item 0 sets that state's picture as
		// the system wallpaper.
		gd.screenshotGrid.getChildAt(0).findViewById(R.id.thumbnail).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, shadowOf(dialog).getItems().length);
		shadowOf(dialog).clickOnItem(0);
		Bitmap set = shadowOf(WallpaperManager.getInstance(gd)).getBitmap(WallpaperManager.FLAG_SYSTEM);
		// Width and height come back swapped from the 64x48 picture written for slot 0.
		assertEquals(48, set.getWidth());
		assertEquals(64, set.getHeight());
	}

	@Test
	public void startButtonStartsGameAndFailedLoadShowsMessage() {
		GameDetail gd = open();
		// Checks the third patch before starting, so exactly one patch reaches the core.
		gd.screenshotGrid.performItemClick(gd.screenshotGrid.getChildAt(2), 2, 2);
		click(gd, R.id.buttonFBA);
		Intent started = shadowOf(gd).getNextStartedActivity();
		assertEquals(FbaActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(rom, started.getStringExtra("romPath"));
		// A start from the button passes startMode 0.
		assertEquals(0, started.getIntExtra("startMode", -1));
		// the core holds the one checked patch: the next one added gets index 1
		assertEquals(1, FbaEmu.addIpsPatch("next"));
		// Results from the game: extra "game" 0 shows no toast, while 5 shows exitMessage.
		shadowOf(gd).receiveResult(started, 1, new Intent().putExtra("game", 0));
		assertNull(ShadowToast.getLatestToast());
		shadowOf(gd).receiveResult(started, 1, new Intent().putExtra("game", 5));
		assertEquals(gd.getString(R.string.exitMessage), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gamepadStartKeyStartsOneGamePerPress() {
		GameDetail gd = open();
		// Keymaps are loaded first so that the START key event is handled by the screen.
		AppConfig.loadKeymaps(gd);
		assertTrue(gd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START)));
		assertEquals(FbaActivity.class.getName(), shadowOf(gd).getNextStartedActivity().getComponent().getClassName());
		// held down, the key repeats
		assertTrue(gd.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START, 1)));
		assertNull(shadowOf(gd).getNextStartedActivity());
		assertTrue(gd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_START)));
		assertNull(shadowOf(gd).getNextStartedActivity());
	}

	@Test
	public void optionsMenuOpensSettings() {
		GameDetail gd = open();
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(gd);
		gd.onCreateOptionsMenu(menu);
		// The options menu has three items, and menu_option leads to OptionAct.
		assertEquals(3, menu.size());
		gd.onOptionsItemSelected(menu.findItem(R.id.menu_option));
		assertEquals(OptionAct.class.getName(), shadowOf(gd).getNextStartedActivity().getComponent().getClassName());
	}
}
