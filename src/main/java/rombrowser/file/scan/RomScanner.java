/*
 * Lists a folder for the ROM browser and unpacks bundled zip assets. loadTitles must run before
 * scan for its filter and title map to apply. Until then scan keeps every non-hidden file and
 * sorts by file name.
 */
package rombrowser.file.scan;

import android.content.res.Resources;

import com.alnofen.emu.StringFilter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Lists a ROM folder: subfolders first, then files, each group ordered by the title the list
 * shows. Files that the list's filter excludes are left out.
 */
public class RomScanner {
	/**
	 * These are shared static settings: the last loadTitles call applies to every later scan.
	 */
	static StringFilter filter;
	static int titleMode;
	static HashMap<String, String> titles;

	/**
	 * Keeps the filter and, in title mode 1, the title map that orders the files.
	 */
	public static void loadTitles(StringFilter stringFilter, int mode, HashMap<String, String> titleMap) {
		filter = stringFilter;
		titleMode = mode;
		titles = titleMap;
	}

	/**
	 * Finds the name used for sorting. For "sf2.zip" in mode 1, it looks up "sf2". A name whose
	 * only dot is at index 0, such as ".cfg", is looked up whole. With no match, the file name
	 * itself is used.
	 */
	static String titleOf(File file) {
		String name = file.getName();
		if (titleMode == 1 && titles != null) {
			int dot = name.lastIndexOf('.');
			String title = titles.get((dot > 0 ? name.substring(0, dot) : name).toLowerCase());
			if (title != null) return title;
		}
		return name;
	}

	/**
	 * Returns null when the folder cannot be listed. Hidden entries are kept only with showHidden.
	 */
	public static RomFile[] scan(File dir, boolean showHidden) {
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		List<File> dirs = new ArrayList<File>();
		List<File> roms = new ArrayList<File>();
		for (File file : files) {
			if (file.isHidden() && !showHidden) {
				continue;
			}
			if (file.isDirectory()) {
				dirs.add(file);
			} else if (filter == null || !filter.isFiltered(file.getName())
					|| !filter.isExcluded(file.getName())) {
				roms.add(file);
			}
		}
		Comparator<File> byTitle = new Comparator<File>() {
			public int compare(File a, File b) {
				// The comparison ignores case, so "kof" and "KOF" sort together. titleOf runs on
				// every comparison.
				return titleOf(a).compareToIgnoreCase(titleOf(b));
			}
		};
		Collections.sort(dirs, byTitle);
		Collections.sort(roms, byTitle);
		// Folders fill the front of the array and files follow, each group in its sorted order.
		RomFile[] romFiles = new RomFile[dirs.size() + roms.size()];
		int i = 0;
		for (File file : dirs) romFiles[i++] = new RomFile(file);
		for (File file : roms) romFiles[i++] = new RomFile(file);
		return romFiles;
	}

	/**
	 * Unpacks a bundled zip asset into dir (which ends in "/"), overwriting files of the same name.
	 */
	public static void extractZip(Resources res, String assetName, String dir) {
		try {
			new File(dir).mkdirs();
			ZipInputStream zis = new ZipInputStream(res.getAssets().open(assetName));
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = zis.getNextEntry()) != null) {
				// The entry name is appended directly to dir, so dir needs its trailing separator.
				File out = new File(dir + entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Entries can arrive before their folder entry, so parent folders are made for
				// each file.
				out.getParentFile().mkdirs();
				FileOutputStream fos = new FileOutputStream(out);
				int count;
				// read returns -1 at the end of the current entry, which ends this file's copy
				// loop.
				while ((count = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, count);
				}
				fos.close();
			}
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
