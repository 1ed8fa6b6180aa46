/*
 * Plain holder pairing a bitmap with its source path and index.
 */
package com.alnofen.emu;

import android.graphics.Bitmap;

public class PageThumbnail {
	Bitmap bitmap;
	String path;
	int index;
}
