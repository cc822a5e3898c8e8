// Stand-in for the ad SDK's ad interface: there is no ad network here.
package com.google.ads;

public interface a {
	/** Stops the ad. */
	void a();
}
