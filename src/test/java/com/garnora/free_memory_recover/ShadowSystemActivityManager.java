package com.garnora.free_memory_recover;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * Host part for the tests: ActivityManager hands each call a list of its own, as the system does,
 * so a test may change the running processes while the app's workers read them.
 */
@Implements(ActivityManager.class)
public class ShadowSystemActivityManager extends ShadowActivityManager {
	@Implementation
	@Override
	protected List<RunningAppProcessInfo> getRunningAppProcesses() {
		synchronized (ShadowSystemActivityManager.class) {
			List<RunningAppProcessInfo> procs = super.getRunningAppProcesses();
			return procs == null ? null : new ArrayList<RunningAppProcessInfo>(procs);
		}
	}

	@Override
	public void setProcesses(List<RunningAppProcessInfo> procs) {
		synchronized (ShadowSystemActivityManager.class) {
			super.setProcesses(procs);
		}
	}

	/** Changes the system's running processes between two calls. */
	public void changeProcesses(Consumer<List<RunningAppProcessInfo>> change) {
		synchronized (ShadowSystemActivityManager.class) {
			change.accept(super.getRunningAppProcesses());
		}
	}
}
