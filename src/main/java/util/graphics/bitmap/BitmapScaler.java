package util.graphics.bitmap;

import android.graphics.Bitmap;

/**
 * Bitmap resizing.
 */
public class BitmapScaler {

	/**
	 * The bitmap stretched to width x height, filtered.
	 */
	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
