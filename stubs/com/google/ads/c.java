// Stand-in for the ad SDK's ad request: there is no ad network here.
package com.google.ads;

import java.util.ArrayList;
import java.util.List;

public final class c {
	final List<String> keywords = new ArrayList<String>();

	/** Adds a keyword to the request. */
	public void a(String keyword) {
		keywords.add(keyword);
	}
}
