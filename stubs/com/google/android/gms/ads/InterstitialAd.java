/*
 * Stand-in for the Google Mobile Ads InterstitialAd, which no registry reached here serves.
 * It shows nothing: loadAd reports a loaded ad at once and show reports it closed, so that
 * the caller's ad branches run as they would around a real ad.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private AdListener adListener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	public void loadAd(AdRequest request) {
		if (adListener != null)
			adListener.onAdLoaded();
	}

	public void show() {
		if (adListener != null)
			adListener.onAdClosed();
	}
}
