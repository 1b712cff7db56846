/*
 * Drives two ad sources: an interstitial from the Google Mobile Ads library and rewarded video
 * from Unity Ads. Video results are reported back to native code. All state is static, so native
 * calls to showAds and showFullOnCount work without holding an instance, but they rely on the
 * constructor having stored the activity and created the interstitial. Unity's listener callbacks
 * set videoAvailable. The full-screen action counts calls and shows an interstitial or, on a later
 * turn, a video. A finished video is reported through onAdsRewardJni with a skipped flag and the
 * active zone.
 */
package com.garsatix.sparta;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.lang.ref.WeakReference;

public class EngineAds implements IUnityAdsListener {
	
	/**
	 * Held weakly so this static field does not keep the activity from being collected.
	 */
	private static WeakReference<EngineActivity> sActivity; 
	/**
	 * Action codes that native code passes to showAds.
	 */
	private static final int ADS_ShowVideo = 0;
	private static final int ADS_ShowBaner = 1;
	private static final int ADS_HideBaner = 2;	
	private static final int ADS_ShowFullCount = 3;	
	
	/**
	 * Result codes sent to native code from onVideoCompleted.
	 */
	private static final int ADS_ResultNone = 0;
	private static final int ADS_ResultSkipped = 1;
	
	private static AdView adView; 	
	private static InterstitialAd fullScreenAd;
	RelativeLayout mainLayout;
	/**
	 * fullShowCounter counts calls since the last show; fullVideoCounter counts interstitial turns
	 * since the last video.
	 */
	private static int fullShowCounter = 0;
	private static int fullVideoCounter = 0;
		
	/**
	 * Set by Unity's fetch callbacks; showVideoAds shows nothing while it is false.
	 */
	private static  boolean videoAvailable = false;
	private static String UnityAdsId = "YOUR_UNITY_ADS_GAME_ID"; 
	
	EngineAds(EngineActivity activity) {
	
		sActivity = new WeakReference<EngineActivity>(activity);
		initUnityAds();
		fullScreenAd = new InterstitialAd(activity);
		// The interstitial starts unloaded, and its first load happens only when showFullOnCount
		// reaches its threshold.
		fullScreenAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
	}	
	
	private static void loadFullScreenAd() {
		
		AdRequest adRequest = new AdRequest.Builder().build();		
		fullScreenAd.loadAd(adRequest);
		}

	/**
	 * Counts calls and tries to show an ad once the count reaches callsToShow. A value of zero or
	 * less resets the counter. When the interstitial is not loaded, a load is started and the
	 * counter is kept, so the next call tries again. Runs on the UI thread, which the interstitial
	 * needs.
	 */
	static boolean showFullOnCount(int callsToShow) {
		boolean result = false;
		EngineLogger.LogOut("showFullOnCount " + callsToShow);
				if (callsToShow <=0) {
					fullShowCounter = 0;
				} else {
					fullShowCounter++;
					if (fullShowCounter >= callsToShow) {
						// every fifth time a video is shown instead of the interstitial
						if (fullVideoCounter >= 4) {
							// After four interstitial turns, this branch runs on every trigger.
							// Only a video that actually shows resets both counters, so a failed
							// video is retried on the next call.
							if (showVideoAds("restartZone")) {
								fullShowCounter = 0;	
								fullVideoCounter = 0;								
							}	
						} else {
							// Counted even when no interstitial is loaded, so failed turns also
							// move toward the video turn.
							fullVideoCounter++;
							EngineLogger.LogOut("showFullOnCount counter is ok " + fullShowCounter);
							if (fullScreenAd.isLoaded()) {	
								fullShowCounter = 0;
								fullScreenAd.show();
								result = true;
							} else {		
								EngineLogger.LogOut("showFullOnCount Load full adds.");
								loadFullScreenAd();
							}							
						}
						

					}					
				}		
		return result;
	}
	
	
	public static boolean isOnline() {
		ConnectivityManager cm =
		        (ConnectivityManager) sActivity.get().getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnected()) {
		    return true;
		}
		return false;
		}
	
	void initUnityAds() {	
		// When offline, Unity Ads stays uninitialized; onResume and showVideoAds call this again
		// later.
		if (isOnline()) {
			if (UnityAds.isSupported()) {				
				EngineLogger.LogOut("Unity Ads init started.");
				UnityAds.init(sActivity.get(), UnityAdsId, this);
				UnityAds.setDebugMode(EngineLogger.DebugAds);
				UnityAds.setTestMode(EngineLogger.DebugAds);
				UnityAds.changeActivity(sActivity.get());
			} else {
				EngineLogger.LogOut("Unity Ads not supported");
			}
		} else {
			EngineLogger.LogOut("Unity Ads is offline.");
		}
	}	
	
	public void onResume(Activity activity) {
		UnityAds.changeActivity(activity);
		initUnityAds();
	}
	
	public void onFetchCompleted() {
		EngineLogger.LogOut("UnityAds onFetchCompleted.");
		videoAvailable = true;
		}

	public void onFetchFailed() {
		EngineLogger.LogOut("UnityAds onFetchFailed.");
		videoAvailable = false;
	}

	public void onHide() {
		EngineLogger.LogOut("UnityAds onHide.");
		}

	public void onShow() {
		EngineLogger.LogOut("UnityAds onShow.");
		}

	public void onVideoStarted() {
		EngineLogger.LogOut("UnityAds onVideoStarted.");
	}

	public void onVideoCompleted(String itemKey, boolean skipped) {
		EngineLogger.LogOut("onVideoCompleted " + itemKey + " " + UnityAds.getZone());
	    // A skipped video sends ADS_ResultSkipped (1), and a watched one sends ADS_ResultNone (0),
	    // each with the current zone.
	    if (skipped){	    	
	    	EngineNative.onAdsRewardJni(ADS_ResultSkipped, UnityAds.getZone());
	    }	    
	    else {
	    	EngineNative.onAdsRewardJni(ADS_ResultNone, UnityAds.getZone());
	    }	     
	}	
   
	
	public void  setVeiw(EngineView view) {
		// Wraps the game view in a RelativeLayout with the banner pinned full-width to the bottom
		// left, then makes that layout the content.
		mainLayout = new RelativeLayout(sActivity.get());
		mainLayout.addView(view);
		RelativeLayout.LayoutParams adParams = new
		RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE); 
		adParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);  
		mainLayout.addView(adView, adParams); 
		sActivity.get().setContentView(mainLayout);
	}	
	
	
	public static void showAds(String zone, int action) {
		switch (action) {
			case ADS_ShowBaner:		
			break;
			case ADS_ShowFullCount:	
				// For this action the zone string holds the call threshold as digits, such as "3".
				// parseInt throws NumberFormatException on any other text.
				final int callsToShow = Integer.parseInt(zone);
				// The interstitial takes its calls on the UI thread only.
				sActivity.get().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showFullOnCount(callsToShow);
					}
				});
			break;
				case ADS_ShowVideo:
				showVideoAds(zone);
			break;
		}
	}
	
	static boolean showVideoAds(String zone) {
		boolean result = false;
		EngineLogger.LogOut("showVideoAds zone " + zone);
		if (videoAvailable) {
			if (UnityAds.isSupported()) {
				// The zone is accepted if switching to it succeeds or if it is already the active
				// zone.
				if (UnityAds.setZone(zone, zone) ||
					UnityAds.getZone().compareTo(zone) == 0) {		
					if (videoIsReady()) { UnityAds.show(); result = true; }
					else EngineLogger.LogOut("UnityAds '" + zone + "' not ready!");	
				} else EngineLogger.LogOut("UnityAds set zone '" + zone + "' failed. UnityAds active zone: '"+UnityAds.getZone()+"'");
			} else EngineLogger.LogOut("UnityAds not supported.");
		} else {
			EngineLogger.LogOut("UnityAds not available.");
			// With no completed fetch, init is retried so a later call may find a video ready,
			// while this call returns false.
			if (sActivity != null) sActivity.get().ads.initUnityAds();
		}
		return result;
		}
	
	static boolean videoIsReady() {
		// Both Unity checks must pass before show is called.
		return (UnityAds.canShow() && UnityAds.canShowAds());
	}
	
	
	
	// ------------------------------------------------------------------
	static void showBanner(boolean active) {
		EngineLogger.LogOut("showBanner " + active);
	}

}
