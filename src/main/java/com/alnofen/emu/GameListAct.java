/*
 * Shows the contents of a ROM folder as a list and lets the user move between folders and open
 * games. loadRomList scans romDir, GameListLoadThread turns the RomFile array into row maps in
 * gameItems, and GameListHandler closes the progress dialog and binds the rows through
 * GameListAdapter and BitmapViewBinder on the main looper. fillGameItems puts a parent-folder
 * entry at row 0, and click handling and the letter overlay both depend on that. romDir,
 * selectedIndex and selectedPosition are shared by the listeners and the load path. romDir is
 * saved on pause and on every exit path.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.SimpleAdapter.ViewBinder;
import android.widget.TextView;
import android.widget.Toast;

import rombrowser.file.scan.RomFile;
import rombrowser.file.scan.RomScanner;

import cn.waps.AppConnect;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameListAct extends Activity implements StringFilter {
	String romDir = null;		// current rom directory
	/**
	 * Rows for the adapter; each map holds GameThumb (a drawable id or a Bitmap), GameTitle,
	 * GameName and GamePath.
	 */
	ArrayList<HashMap<String, Object>> gameItems;
	/**
	 * Result of the last scan in loadRomList, read by GameListLoadThread after it starts.
	 */
	RomFile[] romFiles;
	/**
	 * Maps a base name, as written in the map file, to a display title; fillGameItems looks names
	 * up in lowercase and only when the Chinese locale flag is 1.
	 */
	HashMap<String, String> titleMap;
	boolean showHidden;
	boolean letterIndexEnabled;
	/**
	 * Remote config value; the banner is shown only when this is exactly "true".
	 */
	String adEnabled = "false";
	String adType = "0";
	String resUrl;
	/**
	 * Floating window that shows the first letter of the top visible row; it is added in
	 * setupOverlay and removed in onDestroy.
	 */
	TextView letterOverlay;
	ProgressDialog loadingDialog = null;
	private View rootView;
	PopupWindow sortPopup;
	PopupWindow moreMenuPopup;
	Button leftButton;
	Button rightButton;
	private ListView gameListView;
	BroadcastReceiver downloadReceiver;
	
	private long lastBackPressTime;		//按back退出程序
	private WindowManager windowManager;
	int selectedIndex;		// last selected item index
	/**
	 * Stays false until the first scroll-state change, so the overlay is not shown before the user
	 * has scrolled.
	 */
	boolean scrolled;
	
	/**
	 * Index into gameItems of the row acted on; openSelectedGame and the options dialog read it,
	 * so it must be set before either runs.
	 */
	int selectedPosition = -1;
	/**
	 * Built on the main looper, so messages sent from the load thread are handled on the UI
	 * thread.
	 */
	private Handler handler = new GameListHandler(this);
	
	OnItemClickListener itemClickListener = new GameListItemClickListener(this);
	OnItemLongClickListener itemLongClickListener = new GameListItemLongClickListener(this);

	/**
	 * The popup is built once and then reused. The order of the list entries sets the position
	 * that MoreMenuListener receives.
	 */
	void showMoreMenu(View anchor) {
		if (moreMenuPopup == null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_stringlist, null);
			ListView listView = (ListView)layout.findViewById(R.id.popup_listview);
			listView.setOnItemClickListener(new MoreMenuListener(this));
			List<String> list = new ArrayList<String>();
			list.add(getResources().getString(R.string.menu_view));
			list.add(getResources().getString(R.string.menu_setup));
			list.add(getResources().getString(R.string.menu_display));
			list.add(getResources().getString(R.string.menu_more));
			list.add(getResources().getString(R.string.menu_exit));
			list.add(getResources().getString(R.string.menu_about));
			StringListAdapter adapter = new StringListAdapter(this, list);
			listView.setAdapter(adapter);
			moreMenuPopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
		}
		moreMenuPopup.setFocusable(true);
		moreMenuPopup.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
		moreMenuPopup.showAsDropDown(anchor, 0, 0);
	}

	/**
	 * Built once like showMoreMenu; rows 0 timestamp, 1 size and 2 name reach GameListMenuListener
	 * by position.
	 */
	private void showSortMenu(View anchor) {
		if (sortPopup == null) {
			LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_stringlist, null);
			ListView listView = (ListView)layout.findViewById(R.id.popup_listview);
			listView.setOnItemClickListener(new GameListMenuListener(this));
			List<String> list = new ArrayList<String>();
			list.add(getResources().getString(R.string.menu_sort_by_timestamp));
			list.add(getResources().getString(R.string.menu_sort_by_size));
			list.add(getResources().getString(R.string.menu_sort_by_name));
			StringListAdapter adapter = new StringListAdapter(this, list);
			listView.setAdapter(adapter);
			sortPopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
		}
		sortPopup.setFocusable(true);
		sortPopup.setOutsideTouchable(true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		sortPopup.setBackgroundDrawable(new BitmapDrawable());
		sortPopup.showAsDropDown(anchor, 0, 0);
	}

	/**
	 * Scans romDir on the calling thread and then shows the dialog. The result goes to
	 * GameListLoadThread through the romFiles field, so the field must be set before the thread
	 * starts.
	 */
	void loadRomList() {
		File dir = new File(romDir);
		romFiles = RomScanner.scan(dir, showHidden);

		loadingDialog = ProgressDialog.show(this,
				(String) getResources().getText(R.string.loading_rom_list),
				(String) getResources().getText(R.string.please_wait), true);
		Thread loadThread = new GameListLoadThread(this);
		loadThread.start();
	}
	
	/**
	 * Runs on the load thread, replaces gameItems with a fresh list and posts message 0 so that
	 * the rows are bound on the UI thread.
	 */
	void buildGameList(RomFile[] romFiles) {
		gameItems = new ArrayList<HashMap<String, Object>>();
		if (romFiles == null) {
			handler.sendEmptyMessage(0);
		}
		fillGameItems(romFiles);
		handler.sendEmptyMessage(0);
	}

	/**
	 * Row 0 is the parent-folder entry, and its GamePath is the current folder itself. Then each
	 * readable folder becomes a folder row and each ROM file becomes a game row. Hidden folders,
	 * non-ROM files and other entries are skipped.
	 */
	private void fillGameItems(RomFile[] romFiles) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("GameThumb", R.drawable.trophy_on);
		map.put("GameTitle", getResources().getString(R.string.title_parent_dir));
		map.put("GameName", romDir);
		map.put("GamePath", romDir);
		gameItems.add(map);
		// With no scan result only the parent row exists, and refreshAdapter reports that as no
		// game found.
		if (romFiles == null) {
			return;
		}
		
		// decode icons scaled by density
        BitmapFactory.Options options = new BitmapFactory.Options();
        DisplayMetrics dm = getResources().getDisplayMetrics();    
        // Decoding from 160 dpi to the screen density scales the icons; for example, a 32 px icon
        // becomes 64 px on a 320 dpi screen.
        options.inTargetDensity = dm.densityDpi;
        options.inDensity = DisplayMetrics.DENSITY_DEFAULT;    

		for (RomFile romFile : romFiles) {
			// use dir name as game title
			if (romFile.file.isDirectory() && !romFile.file.isHidden()) {
				String romPath = romFile.file.getPath();
				map = new HashMap<String, Object>();
				map.put("GameThumb", R.drawable.icon_sub_folder);
				map.put("GameTitle", AppConfig.getFileName(romPath));
				// list() can return null for a folder it can't read; the row then has no GameName.
				String[] list = romFile.file.list();
				if (list != null) {
					map.put("GameName", "files:" + romFile.file.list().length);
				}
			} else if (romFile.file.isFile()) {
				String romPath = romFile.file.getPath();
				long len = romFile.file.length();
				String propString = "  (";
				// Rounds to one decimal. For example, 1,572,864 bytes gives round(1.5 × 10) / 10 =
				// 1.5 MB, and 2,048 bytes gives 2.0 KB. Exactly 1024 bytes is not above 1024, so
				// it stays "1024 Bytes", and exactly 1 MB shows as 1024.0 KB.
				if (len > 1024 * 1024) {
					propString += Math.round(len / (1024.0f * 1024.0f) * 10.0f) / 10.0f + " MB)";
				} else if (len > 1024) {
					propString += Math.round(len / 1024.0f * 10.0f) / 10.0f + " KB)";
				} else {
					propString += len + " Bytes)";
				}
				// continue also skips the GamePath line below, so no partial map is added for a
				// non-ROM file.
				if (!AppConfig.isRomFile(romPath)) {
					continue;
				}
				map = new HashMap<String, Object>();

				// try to find an associated decoded bitmap
				String gameName = AppConfig.getBaseName(romPath).toLowerCase();
				// Icon names get an "a" before a leading digit; for example, base name 1942 looks
				// up a1942.ico.
				if (Character.isDigit(gameName.charAt(0))) gameName = "a" + gameName;
				Object snapshot = BitmapFactory.decodeFile(AppConfig.infoDir + "icon/" + gameName + ".ico", options);
				// decodeFile returns null when the icon is missing or can't be decoded; the
				// resource id is then used, and SimpleAdapter binds it as an image resource.
				if (snapshot == null) snapshot = R.drawable.info_no_game;
				map.put("GameThumb", snapshot);

				String title = null;
				// The assignment inside the condition leaves title non-null only when the locale
				// flag is 1 and the map has the name, and both branches below depend on that.
				if ((AppConfig.isChineseLocale == 1) &&
						(((title = titleMap.get(AppConfig.getBaseName(romPath).toLowerCase())) != null))) {
					map.put("GameTitle", title);
					map.put("GameName", AppConfig.getFileName(romPath) + propString);
				}
				// Untitled .fba files show "fba game" with their size instead of the file name.
				if ((title == null) && (romPath.endsWith(".fba"))) {
					map.put("GameTitle", AppConfig.getBaseName(romPath));
					map.put("GameName", "fba game" + propString);
				} else if (title == null) {
					map.put("GameTitle", AppConfig.getBaseName(romPath));
					map.put("GameName", AppConfig.getFileName(romPath) + propString);
				}

			} else {
				// not an valid game entry
				continue;
			}
			map.put("GamePath", romFile.file.getPath());
			gameItems.add(map);
		}
	}

	/**
	 * Colours ROM titles: black if the game is in gameInfos, red if it is not, and blue if it is
	 * not but a matching .dat file exists. Rows that are not ROMs are black, whatever row their
	 * recycled view showed before.
	 */
	class GameListAdapter extends SimpleAdapter {
		public GameListAdapter(Context context, List<? extends Map<String, ?>> data,
				int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TextView titleText = (TextView) view.findViewById(R.id.GameTitle);
			TextView pathText = (TextView) view.findViewById(R.id.GamePath);
			// GamePath is bound to a TextView, so the path is read back from the view after super
			// has bound this row.
			String path = (String) pathText.getText();
			if (AppConfig.isRomFile(path)) {
				String baseName = AppConfig.getBaseName(path);
				// driverRoms is keyed by the lowercase base name.
				GameInfo gameInfo = (GameInfo) AppConfig.driverRoms.get(baseName.toLowerCase());
				int color = Color.BLACK;
				if (gameInfo == null) {
					color = Color.RED;
					if (hasDatFile(baseName)) color = Color.BLUE;
				}
				titleText.setTextColor(color);
			} else {
				titleText.setTextColor(Color.BLACK);
			}
			return view;
		}
	}
	
	/**
	 * Binds Bitmap thumbnails directly; returning false leaves other values, such as drawable ids,
	 * to SimpleAdapter's own binding.
	 */
	public class BitmapViewBinder implements ViewBinder
	{
		public boolean setViewValue(View view, Object data,
				String textRepresentation)
		{
			if((view instanceof ImageView) & (data instanceof Bitmap))
			{
				ImageView iv = (ImageView) view;
				Bitmap bm = (Bitmap)data;
				iv.setImageBitmap(bm);
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Builds a new adapter from gameItems on every call and touches views, so it must run on the
	 * UI thread; it is called from GameListHandler.
	 */
	final void refreshAdapter() {
        GameListAdapter adapter = new GameListAdapter(
        		this,
        		gameItems,
        		R.layout.record_row,
        		new String[] {"GameThumb", "GameTitle", "GameName", "GamePath"},
        		new int[] {R.id.GameThumb, R.id.GameTitle, R.id.GameName, R.id.GamePath});
        adapter.setViewBinder(new BitmapViewBinder());
        gameListView.setAdapter(adapter);

		// One row means only the parent entry exists, so the toast is shown and the selection is
		// left as it is.
		if (gameItems.size() <= 1) {
			Toast.makeText(this, R.string.no_game_found, Toast.LENGTH_SHORT).show();
			return;
		}
		// Restores selectedIndex if it is still in range, and otherwise selects the last row; for
		// example, selectedIndex 12 in a 5-row list selects row 4.
		if ((selectedIndex >= 0) && (selectedIndex < gameListView.getCount())) {
			gameListView.setSelection(selectedIndex);
		}
		else if (gameListView.getCount() > 0) {
			gameListView.setSelection(gameListView.getCount() - 1);
		}
	}
	
	/**
	 * Reads the row at selectedPosition, so the caller must set that first. Returns false without
	 * starting anything if the path no longer exists on disk.
	 */
	public boolean openSelectedGame() {
		HashMap<String, Object> map = gameItems.get(selectedPosition);
		String romPath = (String)map.get("GamePath");
		File file = new File(romPath);
		if (!file.exists()) return false;
		
		String romTitle = (String)map.get("GameTitle");
		if (romTitle.equals("")) {
			romTitle = (String)map.get("GameName");
		}
		
		Intent intent = new Intent();
		intent.setClass(this, GameDetail.class);
		Bundle bundle = new Bundle();
		bundle.putString("romPath", romPath);
		bundle.putString("romTitle", romTitle);
		// startMode 0 is passed to GameDetail together with the path and title.
		bundle.putInt("startMode", 0);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
		
		AppConfig.log("RomOpen:" + romPath);
		return true;
	}
	
	/**
	 * Shows the progress dialog before the thread starts; loadingDialog is kept so that the
	 * handler and onDestroy can dismiss it.
	 */
	void scanInBackground() {
		loadingDialog = ProgressDialog.show(this,
				(String) getResources().getText(R.string.loading_rom_list),
				(String) getResources().getText(R.string.please_wait), true);
		Thread scanThread = new ListLoadThread(this);
		scanThread.start();
	}

	private class ScrollListener implements OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// gameItems is indexed directly by firstVisibleItem, which holds while the list has no
			// header rows.
			if (letterIndexEnabled && scrolled && (firstVisibleItem >= 0)) {
				HashMap<String, Object> map = gameItems.get(firstVisibleItem);
				String title = (String)map.get("GameTitle");
				if (title.length() > 0) {
					letterOverlay.setText(title.substring(0, 1));
					letterOverlay.setVisibility(View.VISIBLE);
				}
				// Hidden at the top, where row 0 is the parent entry, and when the last row is in
				// view; for example, rows 10 to 14 of 15 give 10 + 5 = 15.
				if ((firstVisibleItem == 0) ||
						(firstVisibleItem + visibleItemCount == gameItems.size())) {
					letterOverlay.setVisibility(View.INVISIBLE);
				}
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			System.out.println("onScrollStateChanged");
			scrolled = true;
			// Entering idle or fling hides the overlay, but a later onScroll call can show it
			// again.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					|| scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
				letterOverlay.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Drops the last path segment: /sdcard/roms gives /sdcard, /sdcard gives /, and a path with no
	 * slash comes back unchanged. A trailing slash counts as the cut point, so /sdcard/roms/ gives
	 * /sdcard/roms.
	 */
	final String parentDir() {
		int index = romDir.lastIndexOf('/');
		if (index > 0) {
			return romDir.substring(0, index);
		} else if (index == 0) {
			return "/";
		} else {
			return romDir;
		}
	}

	/**
	 * Adds the overlay as its own window that takes neither touches nor focus, so it floats over
	 * the list without blocking it; onDestroy must remove it.
	 */
	private void setupOverlay() {
        letterOverlay = (TextView)(View.inflate(this, R.layout.letter_index_panel, null));
        windowManager = getWindowManager();
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_APPLICATION,
                LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        windowManager.addView(letterOverlay, params);
	}
	
	/**
	 * The adapter uses this to colour unknown games blue when a .dat file exists for them.
	 */
	boolean hasDatFile(String title) {
		// The title is appended to romDataDir exactly as given, with no separator added.
		File file = new File(AppConfig.romDataDir + title + ".dat");
		if (file.exists()) return true;
		return false;
	}

	/**
	 * downloadReceiver is kept so that onDestroy can unregister it; it listens for the
	 * download-complete broadcast action.
	 */
	void registerDownloadReceiver() {
		IntentFilter intentFilter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
		downloadReceiver = new RefreshReceiver(this);
		registerReceiver(downloadReceiver, intentFilter);
	}

	/**
	 * Reads the file as GBK text. On each line the name comes before the comma, one character is
	 * skipped, and the last character is dropped. For example, abc,"Xyz" has commaPos 3 and size
	 * 9, which gives key abc and title substring(5, 8) = Xyz.
	 */
	void loadTitleMap(String mapFile) {
		titleMap = new HashMap<String, String>();
		try {
			InputStream inputStream = new FileInputStream(mapFile);
			InputStreamReader reader = new InputStreamReader(inputStream, "GBK");
			BufferedReader bufferedReader = new BufferedReader(reader);
			String line;
			String baseName;
			String title;
			while ((line = bufferedReader.readLine()) != null) {
				line = line.trim();
				int size = line.length();
				int commaPos = line.indexOf(",");
				// Requires a name before the comma and at least one title character, so blank
				// lines and lines without a comma are skipped.
				if (commaPos > 0 && commaPos + 2 < size - 1) {
					baseName = line.substring(0, commaPos);
					title = line.substring(commaPos + 2, size - 1);
					titleMap.put(baseName, title);
				}
			}
			bufferedReader.close();
		}  catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing is added to the banner layout unless adEnabled is exactly "true".
	 */
	public void showBannerAd() {
		LinearLayout banner = (LinearLayout)findViewById(R.id.AdLinearLayout);
		if (adEnabled.equals("true")) {
			AppConnect.getInstance(this).showBannerAd(this, banner);
		}
	}

	/**
	 * The item order sets the index GameOptionsListener gets: 0 options, 1 reload, 2 settings.
	 */
	void showOptionsDialog() {
		GameOptionsListener listener = new GameOptionsListener(GameListAct.this);
		Builder builder = new Builder(GameListAct.this);
		String[] items = new String[3];
		items[0] = getResources().getString(R.string.menu_options);
		items[1] = getResources().getString(R.string.menu_options_reload);
		items[2] = getResources().getString(R.string.menu_options_settings);
		builder.setItems(items, listener);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
	
	/**
	 * DisplayModeListener gets the index in this order: 0 original, 1 proportional, 2 full
	 * stretch, 3 16:9, 4 16:10, 5 double.
	 */
	void showDisplayDialog() {
		DisplayModeListener listener = new DisplayModeListener(GameListAct.this);
		Builder builder = new Builder(GameListAct.this);
		String[] items = new String[6];
		items[0] = getResources().getString(R.string.display_mode_original);
		items[1] = getResources().getString(R.string.display_mode_proportional);
		items[2] = getResources().getString(R.string.display_mode_fullstretched);
		items[3] = getResources().getString(R.string.display_mode_16vs9);
		items[4] = getResources().getString(R.string.display_mode_16vs10);
		items[5] = getResources().getString(R.string.display_mode_double);
		builder.setItems(items, listener);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}
	
	/**
	 * FilterModeListener gets the index in this order: 0 all, 1 GBA, 2 GB, 3 NES, 4 Mega Drive, 5
	 * FBA.
	 */
	void showViewDialog() {
		FilterModeListener listener = new FilterModeListener(GameListAct.this);
		Builder builder = new Builder(GameListAct.this);
		String[] items = new String[6];
		items[0] = getResources().getString(R.string.category_all);
		items[1] = getResources().getString(R.string.category_gba);
		items[2] = getResources().getString(R.string.category_gb);
		items[3] = getResources().getString(R.string.category_nes);
		items[4] = getResources().getString(R.string.category_megadrive);
		items[5] = getResources().getString(R.string.category_fba);
		builder.setItems(items, listener);
		AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
	}

	void closeAds() {
		AppConnect.getInstance(this).close();
	}
	
	void unregisterDownloadReceiver() {
		unregisterReceiver(downloadReceiver);
	}
	
	void initAds() {
		AppConnect.getInstance("YOUR_WAPS_APP_ID", "gfan", this);
		// listad, adtype and resUrl come from the ad library's remote config with local defaults;
		// the banner and the more-menu browser page use them.
		adEnabled = AppConnect.getInstance(this).getConfig("listad", "false");
		adType = AppConnect.getInstance(this).getConfig("adtype", "0");
		resUrl = AppConnect.getInstance(this).getConfig("resUrl", "http://www.kuaihou.com/bendi/moniqiyouxi/jiejiyouxiroms/");
	    AppConfig.log("wangpu:" + adEnabled + " type:" + adType);
	}

	/**
	 * Order matters here. requestWindowFeature must come before setContentView, initAds must set
	 * adEnabled before showBannerAd, the overlay must exist before the scroll listener can fire,
	 * and romDir must be read before scanInBackground starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);
		
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
	    rootView = LayoutInflater.from(this).inflate(R.layout.list_main, null);
	    setContentView(rootView);

		initAds();
		
		setupOverlay();
		gameListView = (ListView) findViewById(R.id.RecordListView);
		gameListView.setLongClickable(true);
		gameListView.setOnItemClickListener(itemClickListener);
		gameListView.setOnItemLongClickListener(itemLongClickListener);
		gameListView.setOnScrollListener(new ScrollListener());
		gameListView.setOnTouchListener(new TouchHideListener(this));
		
		romDir = AppConfig.getLastDir(this);
		scanInBackground();
		
		AppConfig.loadPreferences(this);

		leftButton = (Button) findViewById(R.id.LeftButton);
		leftButton.setOnClickListener(new ViewClickListener(this));
		rightButton = (Button) findViewById(R.id.RightButton);
		rightButton.setOnClickListener(new GameListClickListener(this));
		showBannerAd();
		registerDownloadReceiver();
	}

	// press back twice within one second to exit
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long currentTime = System.currentTimeMillis();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A second press within 1000 ms saves romDir and ends the app; otherwise the toast is
			// shown and the time is recorded. lastBackPressTime starts at 0, so the first press
			// takes the toast branch.
			if (currentTime - lastBackPressTime < 1000) {
				AppConfig.saveLastDir(this, romDir);
				AppContext.getInstance().onTerminate();
			} else {
				Toast.makeText(this, R.string.press_back_again,Toast.LENGTH_SHORT)
						.show();
				lastBackPressTime = System.currentTimeMillis();
			}
			// Back is always consumed, so the default back handling never finishes this activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		super.onOptionsItemSelected(item);
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			intent = new Intent();
			intent.setClass(this, OptionAct.class);
			startActivity(intent);
			break;
		case R.id.menu_about:
			intent = new Intent();
			intent.setClass(this, AboutAct.class);
			startActivity(intent);
			break;
		case R.id.menu_exit:
			AppConfig.saveLastDir(this, romDir);
			AppContext.getInstance().onTerminate();
			break;
		}
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// Undoes the setup from onCreate. unregisterReceiver throws if the receiver was never
		// registered. A loading dialog still showing goes with the screen, so the load's late
		// dismiss finds it closed.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		windowManager.removeView(letterOverlay);
		closeAds();
		unregisterDownloadReceiver();

		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Saved on every pause, so onCreate's getLastDir reopens this folder on the next launch.
		AppConfig.saveLastDir(this, romDir);
		super.onPause();
	}

	/**
	 * A filter is on in board mode 3 and type mode 4, and it applies to ROM files only.
	 */
	public boolean isFiltered(String fileName) {
		return (AppConfig.gameListMode == 3 || AppConfig.gameListMode == 4) && AppConfig.isRomFile(fileName);
	}

	/**
	 * True when drvrom.xml's board or type for the game differs from the chosen one. Games it
	 * does not know count as board and type "other" (5).
	 */
	public boolean isExcluded(String fileName) {
		GameInfo gameInfo = (AppConfig.driverRoms == null) ? null
				: AppConfig.driverRoms.get(AppConfig.getBaseName(fileName).toLowerCase());
		if (AppConfig.gameListMode == 3) {
			// Any mode other than 3 falls through to the type comparison.
			int board = (gameInfo == null) ? 5 : AppConfig.getDriverBoardId(gameInfo.board);
			return board != AppConfig.gameListBoard;
		}
		int type = (gameInfo == null) ? 5 : gameInfo.type;
		return type != AppConfig.gameListType;
	}

	/**
	 * Message 0: the list is built; closes the progress dialog and shows the rows.
	 */
	static class GameListHandler extends Handler {
		final GameListAct list;
		GameListHandler(GameListAct act) {
			// Bound to the main looper explicitly, so it works whichever thread constructs it.
			super(Looper.getMainLooper());
			this.list = act;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (list.loadingDialog != null) {
					list.loadingDialog.dismiss();
				}
				list.refreshAdapter();
			}
		}
	}

	/**
	 * Builds the rows of the folder that loadRomList has just scanned.
	 */
	static class GameListLoadThread extends Thread {
		final GameListAct list;
		GameListLoadThread(GameListAct act) {
			this.list = act;
		}

		@Override
		public void run() {
			list.buildGameList(list.romFiles);
		}
	}

	/**
	 * Row 0 goes up to the parent folder, a folder row enters it, a ROM row opens its details.
	 */
	static class GameListItemClickListener implements OnItemClickListener {
		final GameListAct list;
		GameListItemClickListener(GameListAct act) {
			this.list = act;
		}

		/**
		 * selectedPosition is set on every click, but selectedIndex only for games; entering a
		 * folder resets it to 0 so that the new list starts at the top.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			list.selectedPosition = position;
			String path = (String) list.gameItems.get(position).get("GamePath");
			// Row 0 is checked before the path because its GamePath is the current folder, which
			// is also a directory and would otherwise be entered again.
			if (position == 0) {
				list.romDir = list.parentDir();
				list.selectedIndex = 0;
				list.loadRomList();
			} else if (new File(path).isDirectory()) {
				list.romDir = path;
				list.selectedIndex = 0;
				list.loadRomList();
			} else {
				list.selectedIndex = position;
				list.openSelectedGame();
			}
		}
	}

	/**
	 * A long press on a ROM row opens its options dialog.
	 */
	static class GameListItemLongClickListener implements OnItemLongClickListener {
		final GameListAct list;
		GameListItemLongClickListener(GameListAct act) {
			this.list = act;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			String path = (String) list.gameItems.get(position).get("GamePath");
			// Row 0 and folder rows return false, which leaves the long press unhandled;
			// selectedPosition is set only after this check.
			if (position == 0 || !new File(path).isFile()) {
				return false;
			}
			list.selectedPosition = position;
			list.showOptionsDialog();
			return true;
		}
	}

	/**
	 * The right button opens its popup, whose rows GameListMenuListener handles.
	 */
	static class GameListClickListener implements View.OnClickListener {
		final GameListAct list;
		GameListClickListener(GameListAct act) {
			this.list = act;
		}

		public void onClick(View view) {
			list.showSortMenu(view);
		}
	}

	/**
	 * More-menu rows: 0 view (type filter), 1 setup, 2 display (board filter), 3 more (the ROM
	 * page in the browser), 4 exit, 5 about.
	 */
	static class MoreMenuListener implements OnItemClickListener {
		final GameListAct list;
		MoreMenuListener(GameListAct act) {
			this.list = act;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Dismissed before any action so the popup doesn't stay over a dialog or a started
			// activity.
			list.moreMenuPopup.dismiss();
			Intent intent;
			switch (position) {
			case 0:
				list.showViewDialog();
				break;
			case 1:
				intent = new Intent(list, OptionAct.class);
				list.startActivity(intent);
				break;
			case 2:
				list.showDisplayDialog();
				break;
			case 3:
				intent = new Intent(list, BrowserAct.class);
				intent.putExtra("WEBVIEW_URL", list.resUrl);
				list.startActivity(intent);
				break;
			case 4:
				// Saves romDir before terminating, as the back-key and options-menu exits do.
				AppConfig.saveLastDir(list, list.romDir);
				AppContext.getInstance().onTerminate();
				break;
			case 5:
				intent = new Intent(list, AboutAct.class);
				list.startActivity(intent);
				break;
			}
		}
	}
	
}
