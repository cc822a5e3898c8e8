/*
 * One process's identity, importance, flags, memory size and the icon and texts its row shows.
 */
package com.garnora.free_memory_recover;

import android.graphics.drawable.Drawable;

public final class ProcessEntry
{
	int pid;
	String name;
	String[] packages;
	int importance;
	int flags;

	long memorySize;
	Drawable icon;
	String description;
	String memoryText;

	boolean updated;
}
