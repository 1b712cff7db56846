package com.unity3d.ads.android;

import android.app.Activity;

/**
 * Stand-in for the Unity Ads SDK (Unity Ads is not rebuilt here): init fetches a video at once;
 * show plays it to the end through the listener (show, start, completed and not skipped, hide).
 */
public class UnityAds {

	private static IUnityAdsListener listener;
	private static boolean fetched = false;
	private static String zone = "";
	private static String rewardItemKey = "";

	public static boolean isSupported() {
		return true;
	}

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		fetched = true;
		listener.onFetchCompleted();
	}

	public static void setDebugMode(boolean debugMode) {
	}

	public static void setTestMode(boolean testMode) {
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean setZone(String zoneId, String rewardItem) {
		zone = zoneId;
		rewardItemKey = rewardItem;
		return true;
	}

	public static String getZone() {
		return zone;
	}

	public static boolean canShow() {
		return fetched;
	}

	public static boolean canShowAds() {
		return fetched;
	}

	public static boolean show() {
		if (!canShow()) return false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(rewardItemKey, false);
		listener.onHide();
		return true;
	}
}
