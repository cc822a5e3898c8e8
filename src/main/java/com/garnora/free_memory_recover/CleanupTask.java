/*
 * Performs one memory cleanup on the FreeMemoryRecover it holds, first fixing the screen
 * orientation to the current one. Clean type 0 runs cleanByImportance, whose result replaces the
 * type, and posts message 11. Static flags, checked in order, then pick one cleaning routine,
 * after which message 1 is posted and the progress is dismissed.
 */
package com.garnora.free_memory_recover;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

final class CleanupTask implements Runnable {
	final FreeMemoryRecover recover;
	
	CleanupTask(FreeMemoryRecover recover) {
		this.recover = recover;
	}
	
	@Override
	public final void run() {
		// Lock the current screen orientation while cleaning.
		if (recover.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			recover.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			recover.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		int cleantype = recover.prefs.getIntPreference(R.string.pref_key_cleantype, 0);
		// Any stored type outside 0 to 2 is treated as 0.
		if (cleantype < 0 || cleantype > 2)
			cleantype = 0;

		if (cleantype == 0) {
			cleantype = recover.cleanByImportance();
			recover.cleanHandler.sendMessage(recover.cleanHandler.obtainMessage(11));
		}
		if (FreeMemoryRecover.debuggable) {
			recover.squeezeMemoryByAllocation();
		} else if (FreeMemoryRecover.showDebugInfo)
			recover.touchMemory();
		else if (FreeMemoryRecover.adMismatch)
			recover.squeezeMemoryLoop();
		else
            recover.cleanMemory(cleantype);
		
		recover.cleanHandler.sendMessage(recover.cleanHandler.obtainMessage(1));
		recover.dismissProgress();
	}
}
