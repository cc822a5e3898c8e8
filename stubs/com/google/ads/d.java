// Stand-in for the ad SDK's error codes: there is no ad network here.
package com.google.ads;

public enum d {
	NETWORK_ERROR
}
