// Stand-in for the second ad SDK's banner view: there is no ad network here, so it stays blank and
// every start reports a failure to its listener.
package mediba.ad.sdk.android.openx;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MasAdView extends View {
	private MasAdListener listener;
	private String auid;

	public MasAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(MasAdListener adListener) {
		listener = adListener;
	}

	public void setAuid(String id) {
		auid = id;
	}

	public String getAuid() {
		return auid;
	}

	/** Asks for an ad; with no network the listener hears onFailedToReceiveAd. */
	public void start() {
		if (listener != null)
			listener.onFailedToReceiveAd();
	}

	public void stop() {
	}

	public void destroy() {
		listener = null;
	}
}
