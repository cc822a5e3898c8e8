/*
 * Relays ad-load results from the MasAdListener callbacks to the owning activity. A received ad
 * calls hideAdView(false). A failed first load calls showAdView(false), but only when the
 * activity's sdkLevel is above DONUT. Refresh callbacks do nothing.
 */
package com.garnora.free_memory_recover;

import android.os.Build;

import mediba.ad.sdk.android.openx.MasAdListener;

final class RecoverAdListener extends MasAdListener
{
	final FreeMemoryRecover activity;

	RecoverAdListener( final FreeMemoryRecover freeMemoryRecover )
	{
		activity = freeMemoryRecover;
	}

	RecoverAdListener( final FreeMemoryRecover freeMemoryRecover, final byte unused )
	{
		this( freeMemoryRecover );
	}

	@Override
	public final void onFailedToReceiveAd()
	{
		if( activity.sdkLevel > Build.VERSION_CODES.DONUT )
			activity.showAdView( false );
	}

	@Override
	public final void onFailedToReceiveRefreshedAd()
	{
	}

	@Override
	public final void onReceiveAd()
	{
		activity.hideAdView( false );
	}

	@Override
	public final void onReceiveRefreshedAd()
	{
	}
}
