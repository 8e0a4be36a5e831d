/*
 * Pairs a File with a display name, a modification date formatted once at construction, and a
 * checked flag. Equality and hashCode use the file and display name together, while ordering uses
 * the display name alone, ignoring case.
 */
package com.quatenix.filemanager;

import android.support.annotation.NonNull;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

public class PathItem implements Comparable<PathItem>
{
	private File path;
	private String displayName;
	private String date;
	private boolean checked;

	public PathItem(@NonNull File path,@NonNull DateFormat formatter)
	{
		this(path,path.getName(),formatter);
	}

	public PathItem(@NonNull File path,@NonNull String displayName,@NonNull DateFormat formatter)
	{
		this.path = path;
		this.displayName = displayName;
		// Fixed at construction, so later edits to the file are not reflected; File.lastModified
		// returns 0 for a missing file.
		this.date = formatter.format(new Date(path.lastModified()));
		this.checked = false;
	}

	@NonNull
	public String getDate()
	{
		return date;
	}

	@NonNull
	public String getDisplayName()
	{
		return displayName;
	}

	@NonNull
	public File getPath()
	{
		return path;
	}

	@Override
	public boolean equals(Object o)
	{
		if(this == o)
			return true;

		if(o == null || getClass() != o.getClass())
			return false;

		PathItem pathItem = (PathItem) o;

		return path.equals(pathItem.path) && displayName.equals(pathItem.displayName);
	}

	@Override
	public int hashCode()
	{
		int result = path.hashCode();
		result = 31 * result + displayName.hashCode();
		return result;
	}

	@Override
	public int compareTo(PathItem another)
	{
		// Can return 0 for items equals treats as different, such as two files both shown as
		// 'Docs', or 'Docs' and 'docs'.
		return displayName.compareToIgnoreCase(another.displayName);
	}

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		this.checked = checked;
	}
}
