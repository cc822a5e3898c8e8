package com.garnora.free_memory_recover;

import android.os.Debug;

final class MemorySample
{
	final FreeMemoryRecover activity;
	Debug.MemoryInfo nativeMemInfo;
	boolean available;
	int totalPss;
	int sharedDirty;

	private MemorySample( final FreeMemoryRecover freeMemoryRecover )
	{
		activity = freeMemoryRecover;
	}

	/**
	 * The byte parameter is ignored and only gives a second signature.
	 */
	MemorySample( final FreeMemoryRecover freeMemoryRecover, final byte unused )
	{
		this( freeMemoryRecover );
	}
}
