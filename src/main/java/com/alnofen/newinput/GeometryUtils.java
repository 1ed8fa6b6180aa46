/*
 * Static helpers: clamp keeps a comparable value within a range, and clampToRadius limits an
 * offset to a circle.
 */
package com.alnofen.newinput;

import android.graphics.Point;

public class GeometryUtils
{
	public static <T extends Comparable<T>> T clamp(T value, T min, T max)
	{
		if (value.compareTo(min) < 0)
			return min;
		if (value.compareTo(max) > 0)
			return max;
		return value;
	}

	/**
	 * The offset (dx, dy) shortened along its direction to at most radius.
	 */
	public static Point clampToRadius(int dx, int dy, int radius)
	{
		double length = Math.sqrt(dx * dx + dy * dy);
		if (length <= radius)
			return new Point(dx, dy);
		// (30, 40) with radius 10: length 50 gives (6, 8). The casts truncate toward zero.
		return new Point((int) (dx * radius / length), (int) (dy * radius / length));
	}
}
