/*
 * Stand-in for the Google Mobile Ads AdListener, which no registry reached here serves.
 * Only the callbacks that SelectionScreenActivity overrides; InterstitialAd calls them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
