// Stand-in for the ad SDK's banner sizes: there is no ad network here.
package com.google.ads;

public final class f {
	/** The banner size. */
	public static final f a = new f();
}
