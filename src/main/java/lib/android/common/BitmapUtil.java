/*
 * Holds a PNG writer for bitmaps.
 */
package lib.android.common;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

	/**
	 * Writes bitmap to path as a PNG, making the folder if needed.
	 */
	public static void saveBitmap(Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			// Write errors are only printed, and the caller is not told.
			e.printStackTrace();
		}
	}
}
