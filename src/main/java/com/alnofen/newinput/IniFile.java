/*
 * Reads an ini file into ordered maps of sections and keys when constructed. Callers then read or
 * change values, and save() rewrites the whole file. Sections keep the order in which they first
 * appeared, new ones are appended, and keys keep their order too. Comment lines and lines without
 * '=' are never stored, so save() drops them.
 */
package com.alnofen.newinput;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Set;

/**
 * An ini file of [SECTION] headers and key=value lines (lines starting with ; or # are comments).
 * Keys before the first header belong to the section named SECTIONLESS. A missing file reads as
 * empty; save() writes the sections back in their order.
 */
public class IniFile
{
	public static final String SECTIONLESS = "[<sectionless!>]";

	public final String path;
	public final LinkedHashMap<String, IniSection> sections = new LinkedHashMap<String, IniSection>();

	public IniFile(String path)
	{
		this.path = path;
		File file = new File(path);
		// A missing file leaves no sections; save() creates the file later.
		if (!file.exists())
			return;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));
			IniSection section = null;
			String line;
			while ((line = reader.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";") || line.startsWith("#"))
					continue;
				if (line.startsWith("[") && line.endsWith("]"))
				{
					// A repeated header reopens the same section, so its keys merge. A repeated
					// key keeps the last value but its first position.
					section = addSection(line.substring(1, line.length() - 1).trim());
					continue;
				}
				int eq = line.indexOf('=');
				if (eq < 0)
					continue;
				if (section == null)
					section = addSection(SECTIONLESS);
				// The split is at the first '=', so "a=b=c" gives key "a" the value "b=c".
				section.values.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
			reader.close();
		} catch (IOException e)
		{
			// A read error keeps the sections read so far.
			e.printStackTrace();
		}
	}

	private IniSection addSection(String name)
	{
		IniSection section = sections.get(name);
		if (section == null)
		{
			section = new IniSection();
			sections.put(name, section);
		}
		return section;
	}

	public String getValue(String section, String key)
	{
		IniSection s = sections.get(section);
		// Null when either the section or the key is missing.
		return s == null ? null : s.get(key);
	}

	public void setValue(String section, String key, String value)
	{
		addSection(section).values.put(key, value);
	}

	public Set<String> getSectionNames()
	{
		return sections.keySet();
	}

	public IniSection getSection(String name)
	{
		return sections.get(name);
	}

	public boolean save()
	{
		try
		{
			FileWriter writer = new FileWriter(path);
			for (String name : sections.keySet())
			{
				// Sectionless keys are written without any header line.
				if (!name.equals(SECTIONLESS))
					writer.write("[" + name + "]\n");
				for (java.util.Map.Entry<String, String> e : sections.get(name).values.entrySet())
					writer.write(e.getKey() + "=" + e.getValue() + "\n");
				writer.write("\n");
			}
			writer.close();
			return true;
		} catch (IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Only empties the sections in memory; the file is untouched until save(), which would then
	 * write it empty.
	 */
	public void close()
	{
		sections.clear();
	}

	public static class IniSection
	{
		final LinkedHashMap<String, String> values = new LinkedHashMap<String, String>();

		public String get(String key)
		{
			return values.get(key);
		}
	}
}
