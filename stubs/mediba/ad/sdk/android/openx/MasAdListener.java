// Stand-in for the second ad SDK's listener base: there is no ad network here.
package mediba.ad.sdk.android.openx;

public abstract class MasAdListener {
	public void onFailedToReceiveAd() {
	}

	public void onFailedToReceiveRefreshedAd() {
	}

	public void onReceiveAd() {
	}

	public void onReceiveRefreshedAd() {
	}
}
