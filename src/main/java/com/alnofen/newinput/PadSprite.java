/*
 * A sprite of the virtual pad: its bitmaps by state, its position and scale, and the on-screen box
 * derived from them. setPosition is the only place that recomputes bounds and the centre, so
 * setScale and dragTo both go through it. width and height stay the base image's unscaled size.
 * draw picks the image for the current state, falling back to state 0.
 */
package com.alnofen.newinput;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * One image of the virtual pad, with one more image per pressed state. An image path is a file,
 * or else a path in the app's assets (the bundled skins). A missing image gives a 0 by 0 sprite.
 * x and y are the top-left corner; bounds is the box at the current scale.
 */
public class PadSprite
{
	public int x;
	public int y;
	public float scale = 1.0F;
	public boolean visible;
	/**
	 * id stays -1 until the layout sets it. visible starts false, so nothing is drawn until it is
	 * set.
	 */
	public int id = -1;
	public int alpha = 255;
	public int state;
	public int width;
	public int height;
	public int halfWidth;
	public int halfHeight;
	public int centerX;
	public int centerY;
	public final Rect bounds = new Rect();

	private final HashMap<Integer, Bitmap> images = new HashMap<Integer, Bitmap>();
	private final Paint paint = new Paint();

	public PadSprite(Resources resources, String path, boolean filtered)
	{
		// A failed load leaves width and height at 0, so bounds shrink to a point.
		Bitmap image = loadImage(resources, path);
		if (image != null)
		{
			images.put(0, image);
			width = image.getWidth();
			height = image.getHeight();
			halfWidth = width / 2;
			halfHeight = height / 2;
		}
		paint.setFilterBitmap(filtered);
		setPosition(0, 0);
	}

	static Bitmap loadImage(Resources resources, String path)
	{
		// A real file wins over an asset of the same path. decodeFile returns null for data it
		// cannot decode.
		if (new File(path).exists())
			return BitmapFactory.decodeFile(path);
		try
		{
			InputStream in = resources.getAssets().open(path);
			Bitmap image = BitmapFactory.decodeStream(in);
			in.close();
			return image;
		} catch (IOException e)
		{
			return null;
		}
	}

	public void addStateImage(int state, Resources resources, String path, boolean filtered)
	{
		Bitmap image = loadImage(resources, path);
		if (image != null)
			images.put(state, image);
	}

	public void setState(int state)
	{
		this.state = state;
	}

	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}

	public void setScale(float scale)
	{
		this.scale = scale;
		setPosition(x, y);
	}

	public void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
		// A 100 by 60 image at scale 1.5 placed at (10, 20) gives bounds (10, 20) to (160, 110)
		// and centre (85, 65).
		bounds.set(x, y, x + (int) (width * scale), y + (int) (height * scale));
		centerX = bounds.centerX();
		centerY = bounds.centerY();
	}

	/**
	 * Centres the sprite on (x, y), kept inside a view of the given size.
	 */
	public void dragTo(int x, int y, int viewWidth, int viewHeight)
	{
		// The upper limit is never below 0, so a sprite larger than the view is pinned to the
		// edge. In an 800-wide view with a 150-wide sprite, a touch at x 780 gives 705, clamped to
		// 650.
		int left = GeometryUtils.clamp(x - bounds.width() / 2, 0, Math.max(viewWidth - bounds.width(), 0));
		int top = GeometryUtils.clamp(y - bounds.height() / 2, 0, Math.max(viewHeight - bounds.height(), 0));
		setPosition(left, top);
	}

	public void draw(Canvas canvas)
	{
		// A state with no image of its own shows the base image.
		Bitmap image = images.containsKey(state) ? images.get(state) : images.get(0);
		if (visible && image != null)
			canvas.drawBitmap(image, null, bounds, paint);
	}
}
