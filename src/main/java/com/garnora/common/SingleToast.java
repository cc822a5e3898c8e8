/*
 * Cancels the last shown SingleToast, held in a static field shared by all instances, before
 * showing the new one.
 */
package com.garnora.common;

import android.content.Context;
import android.widget.Toast;

public final class SingleToast extends Toast {
	private static Toast last_toast = null;
	
	@Override
	public final void show() {
		if (last_toast != null) {
			last_toast.cancel();
		}
		last_toast = this;
		super.show();
	}

	protected SingleToast(Context context) {
		super(context);
	}
}
