/*
 * Catching RuntimeException covers both a null value, where trim throws, and text that is not a
 * number; either way the default is returned.
 */
package com.alnofen.newinput;

/**
 * Reads numbers from pad layout values, with a default for a missing or malformed value.
 */
public class ValueParser
{
	public static int parseInt(String value, int defaultValue)
	{
		try
		{
			return Integer.parseInt(value.trim());
		} catch (RuntimeException e)
		{
			return defaultValue;
		}
	}

	public static float parseFloat(String value, float defaultValue)
	{
		try
		{
			return Float.parseFloat(value.trim());
		} catch (RuntimeException e)
		{
			return defaultValue;
		}
	}
}
