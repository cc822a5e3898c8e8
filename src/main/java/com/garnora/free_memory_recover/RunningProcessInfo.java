/*
 * Holds a list of running processes and an ActivityManager.MemoryInfo together with the owning
 * activity.
 */
package com.garnora.free_memory_recover;

import android.app.ActivityManager;

import java.util.List;

final class RunningProcessInfo
{
	final FreeMemoryRecover activity;
	List processes;
	ActivityManager.MemoryInfo memoryInfo;

	RunningProcessInfo( final FreeMemoryRecover freeMemoryRecover )
	{
		activity = freeMemoryRecover;
	}

	/**
	 * The byte argument is ignored.
	 */
	RunningProcessInfo( final FreeMemoryRecover freeMemoryRecover, final byte unused )
	{
		this( freeMemoryRecover );
	}
}
