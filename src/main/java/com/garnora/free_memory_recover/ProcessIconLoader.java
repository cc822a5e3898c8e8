/*
 * Loads an icon for each process in recover.processes, then resorts the list, marks it ready and
 * posts message 7. It works only while no refresh thread runs and it holds the lock. When
 * refreshAllowed turns false it stops, unlocks and posts nothing.
 */
package com.garnora.free_memory_recover;

final class ProcessIconLoader implements Runnable {
	final FreeMemoryRecover recover;
	
	ProcessIconLoader(FreeMemoryRecover recover) {
		this.recover = recover;
	}
	
	@Override
	public final void run() {
	    // If a refresh is running or the lock is taken, listThread is cleared and message 5 is
	    // sent after 200 ms.
	    if (recover.refreshThread != null || !recover.tryLock()) {
	        recover.listThread = null;
	        recover.cleanHandler.sendMessageDelayed(recover.cleanHandler.obtainMessage(5), 200);
            return;
        }
	    // The size is read once; if the list shrinks meanwhile, get throws and the catch below
	    // unlocks and posts message 5 at once.
	    int processCount = recover.processes.size();
        
        ProcessEntry entry;
        for (int i = 0; i < processCount && recover.refreshAllowed; i++) {
            try {
                entry = recover.processes.get(i);
            } catch (IndexOutOfBoundsException e) {
                recover.listThread = null;
                recover.unlock();
                recover.cleanHandler.sendMessage(recover.cleanHandler.obtainMessage(5));
                return;
            }
            // The system and phone processes first try a fixed package and fall back to their
            // first package when no icon is found.
            if (entry.name.equals("system")) {
                entry.icon = recover.loadAppIcon("android");
                if (entry.icon != null)
                    continue;
            } else if (entry.name.equals("com.android.phone")) {
                entry.icon = recover.loadAppIcon("com.android.phone");
                if (entry.icon != null)
                    continue;
            }
            entry.icon = recover.loadAppIcon(entry.packages[0]);
        }
        
        if (!recover.refreshAllowed) {
            recover.listThread = null;
            recover.unlock();
            return;
        }
        recover.resortProcesses();

        recover.listThread = null;
        recover.listReady = true;
        
        recover.unlock();
        recover.cleanHandler.sendMessage(recover.cleanHandler.obtainMessage(7));
	}
}
