// Stand-in for the ad SDK's banner view: there is no ad network here, so it stays blank and every
// load reports a network error to its listener.
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View implements a {
	private b listener;

	public AdView(Activity activity, f size, String unitId) {
		super(activity);
	}

	/** Sets the listener. */
	public void a(b adListener) {
		listener = adListener;
	}

	/** Loads an ad for the request; with no network the listener hears NETWORK_ERROR. */
	public void a(c request) {
		if (listener != null)
			listener.a(this, d.NETWORK_ERROR);
	}

	/** Stops loading. */
	@Override
	public void a() {
	}

	/** Whether an ad is ready: never, with no network. */
	public boolean b() {
		return false;
	}
}
