package com.garnora.free_memory_recover;

/**
 * Counters start at zero. The two arrays stay null until assigned.
 */
final class SharedState
{
	final FreeMemoryRecover activity;
	int count = 0;
	int thresholdIndex = 0;
	int lowIndex = 0;
	int thresholdTarget;
	int[] importances;
	int[] pageCounts;
	int lowTarget = 0;

	SharedState( final FreeMemoryRecover freeMemoryRecover )
	{
		activity = freeMemoryRecover;
	}
}
