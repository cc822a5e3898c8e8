// Stand-in for the ad SDK's listener interface: there is no ad network here.
package com.google.ads;

public interface b {
	/** The ad gave way to another. */
	void a();

	/** Loading the ad failed with the given error. */
	void a(a ad, d error);
}
