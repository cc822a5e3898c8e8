/*
 * Groups per-process memory figures (a Debug.MemoryInfo, rss, importance, availability flag) with
 * the owning activity.
 */
package com.garnora.free_memory_recover;

import android.os.Debug;

final class MemorySample
{
	final FreeMemoryRecover activity;
	Debug.MemoryInfo memoryInfo;
	boolean available;
	int importance;
	int rss;

	private MemorySample( final FreeMemoryRecover freeMemoryRecover )
	{
		activity = freeMemoryRecover;
	}

	/**
	 * The byte argument is ignored; it only forwards to the private constructor.
	 */
	MemorySample( final FreeMemoryRecover freeMemoryRecover, final byte unused )
	{
		this( freeMemoryRecover );
	}
}
