package com.google.android.gms.ads;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for AdMob's InterstitialAd (AdMob is not rebuilt here): loadAd loads an ad at once and
 * tells the listener; show shows the loaded ad, which unloads it. Like AdMob, it takes its calls on
 * the main thread only.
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

	private static void onMainThread(String method) {
		if (Looper.myLooper() != Looper.getMainLooper())
			throw new IllegalStateException(method + " must be called on the main UI thread.");
	}

	public void loadAd(AdRequest request) {
		onMainThread("loadAd");
		loaded = true;
		Log.i(TAG, "Interstitial loaded: " + adUnitId);
		if (listener != null) listener.onAdLoaded();
	}

	public boolean isLoaded() {
		onMainThread("isLoaded");
		return loaded;
	}

	public void show() {
		onMainThread("show");
		if (loaded) {
			// Unlike AdMob, the listener never hears onAdClosed after a show.
			loaded = false;
			Log.i(TAG, "Interstitial shown: " + adUnitId);
		}
	}
}
