/*
 * Orders ProcessEntry objects in one of three modes picked through setSortMode. Any other mode,
 * including the initial 0, makes every pair compare equal, so a stable sort keeps the existing
 * order.
 */
package com.garnora.free_memory_recover;

import java.util.Comparator;

public final class ProcessComparator implements Comparator
{
	/**
	 * Multiplier applied only to mode 3 results; setSortMode resets it to 1, giving ascending
	 * order.
	 */
	private int direction = 1;
	private int sortMode = 0;

	public final void setSortMode( final int selectedMode )
	{
		direction = 1;
		sortMode = selectedMode;
	}

	@Override
	public final int compare( final Object object1, final Object object2 )
	{
		int result = 0;

		final ProcessEntry app1 = (ProcessEntry)object1;
		final ProcessEntry app2 = (ProcessEntry)object2;

		switch( sortMode )
		{
			// by name, then description
			case 1:
				result = app1.name.compareTo( app2.name );
				if( result == 0 )
					result = app1.description.compareTo( app2.description );
				break;

			// by description
			case 2:
				result = app1.description.compareTo( app2.description );
				break;

			// by importance, flags, memory size, then name
			case 3:
				// Example: importance 100 against 400 yields -1, so the lower value sorts first;
				// ties fall through to flags, then memorySize, then name.
				if( app1.importance == app2.importance )
				{
					if( app1.flags == app2.flags )
					{
						if( app1.memorySize == app2.memorySize )
							result = app1.name.compareTo( app2.name );
						else
						if( app1.memorySize > app2.memorySize )
							result = direction * +1;
						else
							result = direction * -1;
					}
					else
					if( app1.flags > app2.flags )
						result = direction * +1;
					else
						result = direction * -1;
				}
				else
				if( app1.importance > app2.importance )
					result = direction * +1;
				else
					result = direction * -1;
				break;
		}		

		return result;
	}
}
