/*
 * Refreshes recover's process list under its lock and posts the results to cleanHandler. It reads
 * the running processes and memory info from refreshTask when it holds them, otherwise from
 * activityManager, and posts message 6 with the count and free memory text. When the process count
 * has changed it rebuilds: known pids update their snapshots, other processes get a reused or new
 * ProcessEntry posted with message 10, and message 9 ends the round. Otherwise only snapshots are
 * updated and message 8 follows. Each return after the lock is taken calls clearRefreshState and
 * unlock.
 */
package com.garnora.free_memory_recover;

import android.app.ActivityManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Debug;
import android.os.Message;

import java.util.List;

final class ProcessListUpdater implements Runnable {
	final FreeMemoryRecover recover;
	
	ProcessListUpdater(FreeMemoryRecover recover) {
		this.recover = recover;
	}
	
	@Override
	public final void run() {
		// Skipped while the icon loader runs, the list scrolls or the lock is taken.
		if (recover.listThread != null || recover.listScrolling || !recover.tryLock()) {
		    // The lock is not held on this path, so only the refresh state is cleared.
		    recover.clearRefreshState();
			
		    // retry the refresh later
		    recover.cleanHandler.sendMessageDelayed(recover.cleanHandler.obtainMessage(3), 2000);
			return;
		}
		
		List<ActivityManager.RunningAppProcessInfo> procs;
		if (recover.refreshTask.processes == null)
			procs = recover.activityManager.getRunningAppProcesses();
		else
			procs = recover.refreshTask.processes;
		int listCount = procs.size();
		ActivityManager.MemoryInfo memoryInfo;
		// The shared recover.memoryInfo object is filled in place when refreshTask has none.
		if (recover.refreshTask.memoryInfo == null) {
			memoryInfo = recover.memoryInfo;
			recover.activityManager.getMemoryInfo(memoryInfo);
		}
		else
			memoryInfo = recover.refreshTask.memoryInfo;
		
		// Bytes to MB, rounded by one-decimal formatting: 52000000 bytes is 49.59 MB and
		// prints as 49.6. The default locale sets the decimal separator.
		String availMemText = String.format("Free Mem: %.1f MB", 
		        (float)memoryInfo.availMem / (1024 * 1024));
		// post process count and free memory
		Message msg = recover.cleanHandler.obtainMessage(6);
		msg.arg1 = listCount;
		msg.obj = availMemText;
		recover.cleanHandler.sendMessage(msg);     
		
		Debug.MemoryInfo[] procsMemInfo = null;
		int[] rss = null;
		int[] pids = null;
		// Pids and per-process memory are only gathered on a count change or a fast refresh;
		// otherwise rss and procsMemInfo stay null, and the else branch below reads them only when
		// fastRefresh is set.
		if (recover.listCount != listCount || recover.fastRefresh) {
			pids = new int[listCount];
			for (int i = 0; i < listCount; i++) {
				pids[i] = procs.get(i).pid;
			}
			
			if (recover.sdkLevel <= Build.VERSION_CODES.DONUT) {
				recover.adjustForLegacySdk();
			}
			
			// Only one of rss or procsMemInfo is filled, so every later use checks useRss to read
			// the matching array.
			if (recover.useRss) {
				rss = new int[listCount];
				FreeMemoryRecover.readRss(listCount, pids, rss);
			}
			else
				procsMemInfo = recover.queryProcessMemory(pids);
		}
		
		// A change in process count triggers the full rebuild; an equal count is handled as
		// unchanged membership.
		if (recover.listCount != listCount) {
			recover.listCount = listCount; 

			// lastSize is the entry count before this round; it bounds the pid search and is sent
			// as arg2 of message 9.
			int lastSize = recover.processes.size();
			// Snapshots of earlier rounds are dropped, so a process that went away reads as
			// unavailable and leaves the list.
			recover.snapshots.clear();
			int prevSnapshotCount = recover.snapshots.size();
			// After the clear this adds lastSize blank samples, so snapshot j lines up with
			// processes entry j.
			if (prevSnapshotCount < lastSize) {
				for (int i = 0, n = lastSize-prevSnapshotCount; i < n; i++) {
					recover.snapshots.add(new MemorySample(recover, (byte) 0));
				}
			}

			Drawable icon = null;
			// On the first fill every new entry shares one empty icon instead of loading an icon
			// per package.
			if (lastSize == 0)
				icon = recover.createEmptyIcon();
			
			ProcessEntry entry;
			
			int[] flags = new int[listCount];
			long[] memorySize = new long[listCount];
			// flags[i] and memorySize[i] line up with procs.get(i) through the pids array built
			// above.
			FreeMemoryRecover.readProcessStats(listCount, pids, flags, memorySize);
			
			for (int i = 0; i < listCount; i++) {
			    // A cleared refreshAllowed stops the loop, and the check after it returns without
			    // sending message 9.
			    if (!recover.refreshAllowed)
			        break;
			    
				ActivityManager.RunningAppProcessInfo proc = procs.get(i);

				boolean exist = false;
				// A pid that is already listed only updates its snapshot with its importance and
				// memory, and no entry message is sent.
				if (lastSize != 0) {
				    // Both branches search the existing entries by pid one by one, so the cost is
				    // about lastSize times listCount comparisons.
				    if (recover.useRss) {
			            for (int j = 0; j < lastSize; j++) {
			                if (recover.processes.get(j).pid == proc.pid) {
			                    MemorySample snapshot = recover.snapshots.get(j);
			                    snapshot.available = true;
			                    snapshot.importance = proc.importance;
			                    snapshot.rss = rss[i];
			                    recover.snapshots.set(j, snapshot);
			                    exist = true;
			                    break;
			                }
			            }
				    } else {
				        for (int j = 0; j < lastSize; j++) {
				            if (recover.processes.get(j).pid == proc.pid) {
				                MemorySample snapshot = recover.snapshots.get(j);
				                snapshot.available = true;
				                snapshot.importance = proc.importance;
				                snapshot.memoryInfo = procsMemInfo[i];
				                recover.snapshots.set(j, snapshot);
				                exist = true;
				                break;
				            }
				        }
				    }
				}
				if (exist)
					continue;

				// reuse a previously removed entry of the same process and package
				int removedCount = recover.removedProcesses.size();
				// A removed entry matches only when both its process name and its first package
				// agree with the running process.
				if (removedCount != 0) {
					int j;
					for (j = 0; j < removedCount; j++) {
						ProcessEntry removed = recover.removedProcesses.get(j);
						if (removed.name.equals(proc.processName) && removed.packages[0].equals(proc.pkgList[0]))
							break;
					}
					// j equals removedCount when nothing matched, and a new entry is then built
					// below.
					if (j != removedCount) {
						entry = recover.removedProcesses.get(j);
						entry.pid = proc.pid;
						entry.importance = proc.importance;
						entry.flags = flags[i];
						entry.memorySize = memorySize[i];
						if (recover.useRss)
							entry.memoryText = recover.formatKb(rss[i]);
						else
							entry.memoryText = recover.formatPss(procsMemInfo[i]);
						// A reused entry is marked updated and posted at position i, then dropped from
						// removedProcesses so it is matched only once.
						entry.updated = true;
						msg = recover.cleanHandler.obtainMessage(10);
						msg.arg1 = i;
						msg.arg2 = 0;
						msg.obj = entry;
						recover.cleanHandler.sendMessage(msg);
						recover.removedProcesses.remove(j);
						continue;
					}
				}

				entry = new ProcessEntry();
				entry.name = proc.processName;
				entry.pid = proc.pid;
				entry.importance = proc.importance;
				entry.flags = flags[i];
				entry.memorySize = memorySize[i];
				if (recover.useRss)
					entry.memoryText = recover.formatKb(rss[i]);
				else
					entry.memoryText = recover.formatPss(procsMemInfo[i]);
				// The system and phone processes look up a fixed package for icon and label first,
				// falling back to their first package when the icon is null or the label is empty;
				// on the first fill they take the shared empty icon instead.
				if (entry.name.equals("system")) {
					if (lastSize == 0)
						entry.icon = icon;
					else {
						entry.icon = recover.loadAppIcon("android");
						if (entry.icon == null)
							entry.icon = recover.loadAppIcon(proc.pkgList[0]);
					}
					// With oneProcPerLine a single label is shown; otherwise the labels of all
					// packages in the process are joined.
					if (recover.oneProcPerLine) {
						CharSequence label = recover.getAppLabel("android");
						if (label.length() != 0)
							entry.description = label.toString();
						else
							entry.description = recover.getAppLabel(proc.pkgList[0]).toString();
					} else {
						int labelCount = proc.pkgList.length;
						entry.description = recover.joinAppLabels(proc.pkgList, labelCount);
					}
				}
				else if (entry.name.equals("com.android.phone")) {
					if (lastSize == 0)
						entry.icon = icon;
					else {
						entry.icon = recover.loadAppIcon("com.android.phone");
						if (entry.icon == null)
							entry.icon = recover.loadAppIcon(proc.pkgList[0]);
					}
					if (recover.oneProcPerLine) {
						CharSequence label = recover.getAppLabel("com.android.phone");
						if (label.length() != 0)
							entry.description = label.toString();
						else
							entry.description = recover.getAppLabel(proc.pkgList[0]).toString();
					} else {
						int labelCount = proc.pkgList.length;
						entry.description = recover.joinAppLabels(proc.pkgList, labelCount);
					}
				}
				else {
					if (lastSize == 0)
						entry.icon = icon;
					else
						entry.icon = recover.loadAppIcon(proc.pkgList[0]);
					if (recover.oneProcPerLine)
						entry.description = recover.getAppLabel(proc.pkgList[0]).toString();
					else {
						int labelCount = proc.pkgList.length;
						entry.description = recover.joinAppLabels(proc.pkgList, labelCount);
					}
				}
				entry.updated = true;
				// The package names go into a new array, so the entry does not keep proc's pkgList
				// array.
				entry.packages = new String[proc.pkgList.length];
				for (int j = 0, n = entry.packages.length; j < n; j++)
                    entry.packages[j] = proc.pkgList[j];

				// arg1 carries the entry's position in procs order.
				msg = recover.cleanHandler.obtainMessage(10);
				msg.arg1 = i;
				msg.arg2 = 0;
				msg.obj = entry;
				recover.cleanHandler.sendMessage(msg);
			}
			
			if (!recover.refreshAllowed) {
			    recover.clearRefreshState();
			    recover.unlock();
			    return;
			}
			
			// full refresh done
			msg = recover.cleanHandler.obtainMessage(9);
			msg.arg1 = 0;
			msg.arg2 = lastSize;
			msg.obj = null;

			// State is cleared and the lock released before message 9 is sent, so the lock is
			// already free when the message is handled.
			recover.clearRefreshState();
			recover.unlock();
			recover.cleanHandler.sendMessage(msg);
		} else {
		    boolean changed = false;
	        int count = recover.processes.size();
		    // Only a fast refresh with processes present updates snapshots here; otherwise changed
		    // stays false and nothing is touched.
		    if (listCount != 0 && recover.fastRefresh) {
			    int prevSnapshotCount = recover.snapshots.size();
			    // Snapshots are not cleared on this path, so only missing slots are padded and
			    // unmatched entries keep their earlier state.
			    if (prevSnapshotCount < count) {
			        for (int i = 0, n = count-prevSnapshotCount; i < n; i++) {
			            recover.snapshots.add(new MemorySample(recover, (byte) 0));
			        }
			    }
			    if (recover.useRss) {
                    for (int i = 0; i < listCount; i++) {
                        // refreshAllowed is checked once per process, so an abort returns
                        // mid-update without posting message 8.
                        if (!recover.refreshAllowed) {
                            recover.clearRefreshState();
                            recover.unlock();
                            return;
                        }
                        ActivityManager.RunningAppProcessInfo proc = procs.get(i);
        
                        for (int j = 0; j < count; j++) {
                            ProcessEntry entry = recover.processes.get(j);
                            if (entry.pid == proc.pid) {
                                MemorySample snapShot = recover.snapshots.get(j);
                                snapShot.available = true;
                                snapShot.importance = proc.importance;
                                snapShot.rss = rss[i];
                                recover.snapshots.set(j, snapShot);
                                break;
                            }
                        }
                    }
			    } else {
			        for (int i = 0; i < listCount; i++) {
			            if (!recover.refreshAllowed) {
			                recover.clearRefreshState();
			                recover.unlock();
			                return;
			            }
			            ActivityManager.RunningAppProcessInfo proc = procs.get(i);
			            
			            for (int j = 0; j < count; j++) {
			                ProcessEntry entry = recover.processes.get(j);
			                if (entry.pid == proc.pid) {
			                    MemorySample snapShot = recover.snapshots.get(j);
			                    snapShot.available = true;
			                    snapShot.importance = proc.importance;
			                    snapShot.memoryInfo = procsMemInfo[i];
			                    recover.snapshots.set(j, snapShot);
			                    break;
			                }
			            }
			        }
			    }

			    changed = true;
		    }
	
			// partial refresh done
			msg = recover.cleanHandler.obtainMessage(8);
			// arg1 is 1 when snapshots were updated, and arg2 is the current entry count.
			msg.arg1 = (changed) ? 1 : 0;
			msg.arg2 = count;

			recover.clearRefreshState();
			recover.unlock();
			recover.cleanHandler.sendMessage(msg);
		}
	}
}
