package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for AdMob's InterstitialAd (AdMob is not rebuilt here): loadAd loads an ad at once and
 * tells the listener; show shows the loaded ad, which unloads it.
 */
public class InterstitialAd {

	private static final String TAG = "AdMob";

	private String adUnitId;
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String id) {
		adUnitId = id;
	}

	public void setAdListener(AdListener adListener) {
		listener = adListener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
		Log.i(TAG, "Interstitial loaded: " + adUnitId);
		if (listener != null) listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (loaded) {
			loaded = false;
			Log.i(TAG, "Interstitial shown: " + adUnitId);
		}
	}
}
