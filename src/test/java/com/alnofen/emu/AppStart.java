/*
 * Copies a ROM tree into the device's fba folder, launches GameListAct under Robolectric, waits
 * for its loading dialog, then prints each list row's title and name. With no roms property, it
 * runs on whatever the folder already holds.
 */
package com.alnofen.emu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start command (README): copies the ROM folder given as -Droms=DIR into the device's ROM
 * folder, starts the launcher GameListAct, lets its background load finish and prints the rows
 * the list screen shows. Run only by the "start" profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		String roms = System.getProperty("roms", "");
		File romDir = new File(Environment.getExternalStorageDirectory(), "fba");
		if (!roms.isEmpty()) {
			Path from = new File(roms).toPath();
			try (Stream<Path> paths = Files.walk(from)) {
				for (Path p : (Iterable<Path>) paths::iterator) {
					// Relativizing keeps the source's subfolder layout under the fba folder.
					Path to = romDir.toPath().resolve(from.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(to);
					} else {
						Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
					}
				}
			}
		}
		GameListAct list = Robolectric.buildActivity(GameListAct.class).setup().get();
		ListView view = (ListView) list.findViewById(R.id.RecordListView);
		// Polls at most 100 times with 50 ms sleeps, about 5 s, until the loading dialog exists
		// and has closed.
		for (int i = 0; i < 100 && (list.loadingDialog == null || list.loadingDialog.isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One more idle runs any list update posted as the dialog closed.
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter adapter = view.getAdapter();
		System.out.println("== " + list.getTitle() + ": " + list.romDir);
		// A null adapter prints only the header line.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, view);
			System.out.println(text(row, R.id.GameTitle) + " | " + text(row, R.id.GameName));
		}
	}

	private static String text(View row, int id) {
		TextView view = (TextView) row.findViewById(id);
		// A row without this view prints an empty field.
		return view == null ? "" : view.getText().toString();
	}
}
