package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdListener (AdMob is not rebuilt here): what an interstitial tells about
 * itself.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
