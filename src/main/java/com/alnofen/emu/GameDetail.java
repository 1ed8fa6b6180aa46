/*
 * Shows the detail page for one ROM, whose path and title arrive as intent extras. It sets up the
 * FbaEmu core and its IPS patch support, then fills the views: a text block of ROM info, a gallery
 * of PNG screenshots from the screenshot directory, a two-column grid of save-state thumbnails,
 * and a tree built from the patch descriptions. onCreate must set hasScreenshots, screenshotFiles
 * and itemSize before initViews, because the gallery adapter reads all three. initTree needs the
 * patchPaths that initViews loads. onResume rescans both screenshot sources and tells their
 * adapters to redraw.
 */
package com.alnofen.emu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.DownloadListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alnofen.fba.FbaActivity;
import com.alnofen.fba.FbaEmu;
import com.alnofen.treeview.TreeViewList;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameDetail extends Activity implements DownloadListener {

	private static final String TAG = GameDetail.class.getSimpleName();
	private static final int levelTable[] = {0,0,1,1,1,2,2,1,1,2,
						 1,0,0,0,1,2,3,2,0,0,
						 1,2,0,1,2,0,1 };
	
	public Drawable checkedDrawable;
	ArrayList<String> patchPaths;
	private String[] patchLabels;
	public CheckBox[] patchBoxes;
	/**
	 * One flag per patch file, all reset to false by loadPatches; being static, it is replaced on
	 * each load rather than kept per instance.
	 */
	public static boolean[] patchChecked;
	public String romPath;
	boolean hasScreenshots;
	String romTitle;
	Button actionButton;
	TextView infoView, titleView;
	Gallery gallery;
	GalleryAdapter galleryAdapter;
	GridView screenshotGrid;
	TreeViewList treeView;
	RadioGroup modeGroup;
	CheckBox legacyCheck;
	int selectedIndex;
	int selectedPosition = -1;
	int pageCount;
	int itemSize;
	List<String> screenshotFiles = new ArrayList<String>();
	List<PageThumbnail> detailList = new ArrayList<PageThumbnail>();
	GameGridAdapter screenshotAdapter, patchAdapter;
	final boolean enabled = true;
	List<String> screenshotPaths;
	private String[] screenshotTitles;
	final int thumbWidth = 240, thumbHeight = 120;
	/**
	 * Static cache keyed by file path; recycleBitmaps and onDestroy remove and recycle the entries
	 * whose keys are this ROM's patch paths.
	 */
	public static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	boolean loaded = false;
	final int maxScreenshots = 8; // maximum number of screenshots to load
	int extraCount;
	/**
	 * Filled and sorted by buildPatchTree; initTree gives each tree node its index in this array
	 * as its id, so ids map straight back to entries here.
	 */
	public static PatchNode[] treeNodes;
	private TreeViewList treeListView;
	private com.alnofen.treeview.TreeNodeList<Long> treeCallback = null;
	public final Set<Long> selectedIds = new HashSet<Long>();
	GameDetailAdapter treeAdapter;
	private StripedTreeAdapter treeSelectAdapter;

	/**
	 * One tree entry, either a category (leaf false, index -1) or a patch (leaf true, index into
	 * patchPaths); sortKey is stored but compareTo orders by path alone.
	 */
	class PatchNode implements Comparable {
		boolean leaf;
		public int depth;
		public String description;
		int index, sortKey;
		String name, path;

		public PatchNode(boolean isLeaf, int idx, int key, String nodePath) {
			leaf = isLeaf;
			index = idx;
			sortKey = key;
			path = nodePath;
			// name is the last slash segment, so "Cheats/Lives/Infinite" gets the name "Infinite".
			String segs[] = path.split("/");
			name = (segs == null ? path : segs[segs.length-1]);
		}
		@Override
		public int compareTo(Object another) {
			PatchNode pn = (PatchNode) another;
			// Case-insensitive, so "a/B" and "A/b" compare equal.
			// "/" sorts first, so a branch's nodes follow it ("A/b" before "A 2"). On equal paths a
			// patch comes before the category, so the category's branch follows the category.
			int c = path.replace('/', '\0').compareToIgnoreCase(pn.path.replace('/', '\0'));
			return c != 0 ? c : (pn.leaf ? 1 : 0) - (leaf ? 1 : 0);
		}
	}

	/**
	 * getCount never returns less than 1, so with no screenshots the gallery still shows one
	 * placeholder image.
	 */
	class GalleryAdapter extends BaseAdapter {
		int position = 0, backgroundRes;

		public GalleryAdapter(Context context) {
			// Looks up the background by name in the "com.alnofen.fbaapq" package; if that name is
			// not found the id is 0, and setBackgroundResource(0) leaves the view without a
			// background.
			backgroundRes = context.getResources().getIdentifier("gallery_background", "drawable", "com.alnofen.fbaapq");
		}

		@Override
		public int getCount() {
			return screenshotFiles.size() > 0 ? screenshotFiles.size() : 1;
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			// A new ImageView is made on every call and the screenshot file is decoded again each
			// time; the passed-in view is not reused.
			ImageView imageView = new ImageView(GameDetail.this);
			Bitmap bitmap;
			if (hasScreenshots) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				bitmap = BitmapFactory.decodeFile(screenshotFiles.get(index), null);
				imageView.setImageBitmap(bitmap);
			} else {
				// List mode 1 gets its own placeholder image; every other mode uses the default
				// one.
				imageView.setImageResource(AppConfig.gameListMode==1 ? R.drawable.noshotr
										       : R.drawable.noshot);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Items are 4:3 with integer division, so an itemSize of 200 gives 266 by 200 pixels.
			imageView.setLayoutParams(new Gallery.LayoutParams(itemSize*4/3, itemSize));
			imageView.setBackgroundResource(backgroundRes);
			return imageView;
		}
	}

	/**
	 * Covers patchPaths indexes from start up to but not including end, so end must not exceed
	 * patchPaths.size(). Each entry is removed from the cache before it is recycled, so the cache
	 * never returns a recycled bitmap.
	 */
	final void recycleBitmaps(int start, int end) {
        for (int i = start; i < end; i++) {
            Bitmap bitmap = bitmapCache.get(patchPaths.get(i));
            if (bitmap != null) {
                bitmapCache.remove(patchPaths.get(i));
                bitmap.recycle();
            }
        }
	}

	/**
	 * Collects the full paths of files in screenshotDir named romName + "_" + anything + ".png".
	 * For ROM "sf2", "sf2_1.png" matches and "sf2ce_1.png" does not. A missing directory or a
	 * failed listing leaves the list empty. Files are added in the order listFiles returns them.
	 */
	private void refreshScreenshotState() {
		File dir = null, files[];
		int count = 0;
		final String romName = AppConfig.getBaseName(romPath);
		final String pathName = AppConfig.screenshotDir;

		dir = new File(pathName);
		files = dir.exists() ? dir.listFiles() : null;
		screenshotFiles.clear();
		if (files != null) {
			for (File f : files) {
				String path = f.getName();
				if (path.startsWith(romName+"_") && path.endsWith(".png")) {
					screenshotFiles.add(f.getPath().toString());
					count++;
				}
			}
		}
		if (count > 0) {
			hasScreenshots = true;
		} else {
			hasScreenshots = false;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// With a gamepad enabled, this one key starts emulation directly in start mode 0, once per
		// press, however long it is held. Returning true keeps the key, its repeats and release
		// included, from the focused view.
		if (AppConfig.enablePhysicalKey
		    && event.getKeyCode() == AppConfig.keyMaps[0][1] ) {
			if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
				return true;
			}
			Intent intent = new Intent();
			intent.setClass(GameDetail.this, FbaActivity.class);
			Bundle b = new Bundle();
			b.putString("romPath", romPath);
			b.putInt("startMode", 0);
			intent.putExtras(b);
			startActivityForResult(intent, 0);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Labels are numbered from 1 and take the first line of each patch description, so the third
	 * patch reads "3:" plus that line. patchBoxes is only sized here, and its slots stay null.
	 */
	void loadPatches() {
		patchPaths = FbaEmu.listDatFiles(AppConfig.getBaseName(romPath));
		int i, patchCount = patchPaths.size();
		patchChecked = new boolean[patchCount];
		patchLabels = new String[patchCount];
		patchBoxes = new CheckBox[patchCount];
		for (i = 0; i < patchCount; i++) {
        	String token = FbaEmu.getIpsPatchDesc(patchPaths.get(i));
        	String lines[] = token.split("\\n");
            patchLabels[i] = (i+1)+":"+lines[0];
            patchChecked[i] = false;
		}
	}
	
	/**
	 * Must run after loadPatches, because buildPatchTree reads patchPaths. Nodes go to the builder
	 * in sorted treeNodes order, each with its depth.
	 */
	void initTree() {
		buildPatchTree();
		treeView = (TreeViewList) findViewById(R.id.treeview);
		treeCallback = new com.alnofen.treeview.MemoryTreeNodeList<Long>();
		com.alnofen.treeview.TreeNodeBuilder<Long> treeBuilder = new com.alnofen.treeview.TreeNodeBuilder<Long>(treeCallback);
		for (int i = 0; i < treeNodes.length; i++) {
			treeBuilder.addNode((long)i, treeNodes[i].depth);
		}
		treeListView = (TreeViewList) findViewById(R.id.treeview);
		treeAdapter = new GameDetailAdapter(this, selectedIds,
				treeCallback, 4);
		treeSelectAdapter = new StripedTreeAdapter(this, selectedIds,
				treeCallback, 4);

		treeListView.setAdapter(treeAdapter);
	}
	
	/**
	 * Probes the fixed slots 0 to 7 in statesDir for files named romName + "." + slot, with no
	 * extension. Titles are packed to match the list: after each add, size()-1 is the new path's
	 * index, so slot 2, if present, gets the screenshot_index text + "3" + a newline + its
	 * modified time.
	 */
	void loadScreenshotList() {
		File file;
		final String romName = AppConfig.getBaseName(romPath);

		// The list is cleared rather than replaced, so the same object handed to screenshotAdapter
		// is the one refilled.
		if(screenshotPaths == null) screenshotPaths = new ArrayList<String>();
		else screenshotPaths.clear();
		if(screenshotTitles == null) screenshotTitles = new String[maxScreenshots];
		String index=(String) getResources().getText(R.string.screenshot_index);
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
		for (int i = 0; i < maxScreenshots; i++) {
			final String filename = AppConfig.statesDir + romName + "." + i + ".png";
			final String thumbName = AppConfig.statesDir + romName + "." + i;
			file=new File(thumbName);
			if (file.exists()) {
				screenshotPaths.add(thumbName);
				Date d = new Date(file.lastModified());
				screenshotTitles[screenshotPaths.size()-1] = 
						index+(i+1)+"\n"+sdf.format(d);
			}
		}

	}
	
	void initViews() {
        actionButton = (Button) findViewById(R.id.buttonFBA);
        actionButton.setOnClickListener(new ActionClickListener(GameDetail.this));
        infoView = (TextView) findViewById(R.id.textview_details);
        String romName = AppConfig.getBaseName(romPath);
        String romInfo = FbaEmu.getRomText(romName, 0, 1) + " @ "
        					+ FbaEmu.getRomText(romName, 0, 5)
        					+ "("+FbaEmu.getRomText(romName, 0, 6)+")"
        					+ "\n"
        					+ FbaEmu.getRomText(romName, 0, 2)
        					+ "\n"
        					+ AppConfig.getGenreName(FbaEmu.getRomInfo(romName, 1))
        					+ "\n"
        					+ AppConfig.romFileInfo(romPath);
        infoView.setText(romInfo);
        titleView = (TextView) findViewById(R.id.textview_detail);
        titleView.setText(romTitle);

        gallery = (Gallery) findViewById(R.id.gallery);
        galleryAdapter = new GalleryAdapter(this);
        gallery.setAdapter(galleryAdapter);
        gallery.setOnItemSelectedListener(new GallerySelectListener(this));
        // Starts on the middle screenshot: 5 files select index 2, and 4 files select index 1.
        if(hasScreenshots) gallery.setSelection((screenshotFiles.size() - 1) / 2);
        this.registerForContextMenu(gallery);
        checkedDrawable = getResources().getDrawable(R.drawable.vs5);

        screenshotGrid = (GridView) findViewById(R.id.pagegrid);
        screenshotGrid.setNumColumns(2);
        // Both loads must come before the adapters below, which take screenshotPaths, patchPaths,
        // the titles and the labels as arguments.
        loadScreenshotList();
        loadPatches();
        screenshotAdapter = new GameGridAdapter(this, screenshotPaths,
        		screenshotTitles, null, 0);
        screenshotGrid.setAdapter(screenshotAdapter);
        screenshotAdapter.setListener(new GameDetailItemListener(this));
        // patchAdapter is built here with the patch check flags, but this method does not attach
        // it to the grid.
        patchAdapter = new GameGridAdapter(this, patchPaths,
        		patchLabels, patchChecked, 1);
        screenshotGrid.setOnItemClickListener(new GameDetailGridClickListener(this));
        screenshotGrid.setOnScrollListener(new GameDetailScrollListener(this));
        legacyCheck = (CheckBox) findViewById(R.id.legacyCheckBox);
        modeGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        modeGroup.setOnCheckedChangeListener(new GameDetailModeListener(this));
        treeView = (TreeViewList) findViewById(R.id.treeview);
        // check() fires the mode listener set just above; the legacy box is then hidden because
        // patch mode is checked.
        modeGroup.check(R.id.radioModePatch);
        
        if(modeGroup.getCheckedRadioButtonId()==R.id.radioModePatch) {
            legacyCheck.setVisibility(View.GONE);
        }
	}

	/**
	 * Turns each patch description's first line, split on "\r\n", into a slash path and keeps at
	 * most 4 levels, so "a/b/c/d/e" becomes "a/b/c/d". Each distinct prefix gets an ordinal for
	 * its level, counted from 1 in the order it is first met. A category node is made only when a
	 * prefix is first met above the last level. If an earlier patch already used that prefix as
	 * its whole path, no category is added. Patches with identical paths each get their own leaf.
	 */
	void buildPatchTree() {
		ArrayList<String[]> paths = new ArrayList<String[]>();
		ArrayList<PatchNode> tmpNodes = new ArrayList<PatchNode>();
		HashMap<String, String> classMap = new HashMap<String, String>();
		String segs[], desc;
		int newK, i, j, k, level, depthCount, baseCount = patchPaths.size();
		int initials[] = new int[4];

		initials[0] = 1;
		initials[1] = 1;
		initials[2] = 1;
		initials[3] = 1;
		for (i = 0; i < baseCount; i++) {
			String token = FbaEmu.getIpsPatchDesc(patchPaths.get(i));
			desc = token.split("\r\n")[0];
			segs = desc.split("/");
			paths.add(segs);
			depthCount = segs.length < 4 ? segs.length : 4;
			for (level = 0; level < depthCount; level++) {
				String path = "";
				for (j = 0; j <= level; j++) {
					path += (j < level ? segs[j] + "/" : segs[j]);
				}
				if (!classMap.containsKey(path)) {
					classMap.put(path, initials[level] + "");
					initials[level]++;
					if (level != depthCount-1) {
						// category node, keyed by its per-level ordinal
						newK = (10 << level) * Integer.parseInt(classMap.get(path));
						PatchNode n = new PatchNode(false, -1, newK, path);
						n.depth = level;
						n.description = "";
						tmpNodes.add(n);
					}
				}
				// Leaf keys add ordinal times (10<<level) over the path. The example above gives
				// 10+20+40 = 70; a second patch "Cheats/Time" gives 1*10 + 2*20 = 50.
				if (level == depthCount-1) {
					// leaf node: key combines the ordinals of every level on its path
					int sum=0;
					for (j = 0; j < depthCount; j++) {
						String parent = "";
						for (k = 0; k <= j; k++) {
							parent += (k < j ? segs[k] + "/" : segs[k]);
						}
						sum += Integer.parseInt(classMap.get(parent)) * (10 << j);
					}
					PatchNode n = new PatchNode(true, i, sum, path);
					n.depth = level;
					n.description = token.replace("\r\n\r\n", "\r\n");
					tmpNodes.add(n);
					// Once the leaf for the last level is added there is nothing deeper to visit
					// for this patch.
					break;
				}
			}
		}

		treeNodes = new PatchNode[tmpNodes.size()];
		for (i = 0; i < treeNodes.length; i++) {
			treeNodes[i] = tmpNodes.get(i);
		}
		// Sorts by compareTo, so the final order follows the paths, not the sortKeys computed
		// above.
		Arrays.sort(treeNodes); 
	}

	/**
	 * Only reloads the save-state list; the caller must still notify screenshotAdapter, as
	 * onResume does.
	 */
	void refreshScreenshots() {
		loadScreenshotList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 0 is the emulator started by the gamepad key; a result of 1 with a nonzero
		// "game" extra shows the exit message.
		if(resultCode==1 && requestCode==0) {
			int emulationResult = data.getIntExtra("game", 0);
			if(emulationResult!=0) Toast.makeText(this, R.string.exitMessage, Toast.LENGTH_LONG).show();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Runs only when the activity handles configuration changes itself; otherwise the activity is
	 * rebuilt and onCreate computes itemSize the same way. A 1920-pixel-high portrait screen gives
	 * 480.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        itemSize = getResources().getConfiguration().orientation
        		== Configuration.ORIENTATION_PORTRAIT ? 
        				metrics.heightPixels/4 : metrics.heightPixels/2;
        galleryAdapter.notifyDataSetChanged();
        gallery.invalidate();
	}

	/**
	 * Any context item deletes the screenshot at selectedPosition, which starts at -1 and so
	 * deletes nothing until it is set. A successful delete rescans the folder, so the gallery
	 * count shrinks.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if (hasScreenshots && selectedPosition != -1) {
			String filename = screenshotFiles.get(selectedPosition);
			File file = new File(filename);
			if (file.delete()) {
				refreshScreenshotState();
				this.galleryAdapter.notifyDataSetChanged();
				gallery.invalidate();
				Toast.makeText(this, R.string.deleteSuccess, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.deleteError, Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppContext.getInstance().addActivity(this);
		// The window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_detail);
		Intent intent = getIntent();
		if (intent != null) {
			romPath = intent.getStringExtra("romPath");
			romTitle = intent.getStringExtra("romTitle");
		}

		// Runs before initViews, which asks FbaEmu for ROM text and the patch file list.
		FbaEmu.soInit(0, AppConfig.gameListMode, AppConfig.romDir,
				AppConfig.getBaseName(romPath), AppConfig.cacheDir, this);
		FbaEmu.ipsInit(AppConfig.gameListMode);
		refreshScreenshotState();
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        itemSize = getResources().getConfiguration().orientation
        		== Configuration.ORIENTATION_PORTRAIT ? 
        				metrics.heightPixels/4 : metrics.heightPixels/2;
		initViews();
		initTree();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The delete item is offered only when there is at least one screenshot to delete.
		if(hasScreenshots) {
			menu.add(R.string.deleteScreenshot);
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.game_detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Does the same work as recycleBitmaps(0, patchPaths.size()); patchPaths is set during
	 * onCreate.
	 */
	@Override
	protected void onDestroy() {
		int i, count = patchPaths.size();
		Bitmap bitmap;
		// recycle bitmaps
		for(i=0;i<count;i++) {
            bitmap = bitmapCache.get(patchPaths.get(i));
            if (bitmap != null) {
                bitmapCache.remove(patchPaths.get(i));
                bitmap.recycle();
            }
        }
		super.onDestroy();
	}

	/**
	 * Hands the URL to any activity that handles ACTION_VIEW for it, instead of downloading it
	 * here.
	 */
	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
	}

	/**
	 * Returns true for every item, including ones not matched by the switch.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		Intent intent;
		switch(id) {
			case R.id.menu_browse:
				intent = new Intent();
				intent.setClass(this, BrowserAct.class);
				this.startActivity(intent);
				break;
			case R.id.menu_option:
				intent = new Intent();
				intent.setClass(this, OptionAct.class);
				this.startActivity(intent);
				break;
			case R.id.menu_exit:
				AppContext.getInstance().onTerminate();
		}
		return true;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On first start this repeats the scans onCreate already did. The gallery selection is set
	 * before the adapter is notified.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshScreenshotState();
		if(hasScreenshots) gallery.setSelection((screenshotFiles.size() - 1) / 2);
		galleryAdapter.notifyDataSetChanged();
		gallery.invalidate();
		refreshScreenshots();
		screenshotAdapter.notifyDataSetChanged();
		screenshotGrid.invalidate();
	}

}
