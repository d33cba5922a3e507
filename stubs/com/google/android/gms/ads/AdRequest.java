/*
 * Stand-in for the Google Mobile Ads AdRequest, which no registry reached here serves.
 * A request carries nothing: the stand-in's InterstitialAd serves no real ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
