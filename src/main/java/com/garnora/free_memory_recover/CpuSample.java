package com.garnora.free_memory_recover;

/**
 * Counters start at zero. The history arrays stay null until assigned.
 */
final class CpuSample
{
	final FreeMemoryRecover activity;
	int lastFree = 0;
	int lastUsed = 0;
	int index = 0;
	int maxIndex;
	int[] usedHistory;
	int[] freeHistory;
	int sampleCount = 0;

	private CpuSample( final FreeMemoryRecover freeMemoryRecover )
	{
		activity = freeMemoryRecover;
	}

	/**
	 * The byte parameter is ignored and only gives a second signature.
	 */
	CpuSample( final FreeMemoryRecover freeMemoryRecover, final byte unused )
	{
		this( freeMemoryRecover );
	}
}
