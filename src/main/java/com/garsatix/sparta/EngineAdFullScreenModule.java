/*
 * Wraps a Google Mobile Ads interstitial as an ad module: the constructor sets the ad unit and
 * routes load and close events to the base class hooks, and adShow displays the ad only when it is
 * already loaded.
 */
package com.garsatix.sparta;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

class EngineAdFullScreenModule extends EngineAdModule {

    /**
     * Static, so all instances share one interstitial, and each new module replaces it for every
     * instance.
     */
    private static InterstitialAd fullScreenAd;

    EngineAdFullScreenModule(Activity activity, boolean test, String id) {

        fullScreenAd = new InterstitialAd(activity);
        fullScreenAd.setAdUnitId(id);

        // Closing the ad clears the base class visible flag, which onShowStarted set when the ad
        // was shown.
        fullScreenAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onLoaded();
            }

            @Override
            public void onAdClosed() {
                onShowFinished();
            }
        });
    }

    @Override
    boolean adIsLoaded() {
        return fullScreenAd.isLoaded();
    }

    @Override
    void adLoad() {
        AdRequest adRequest = new AdRequest.Builder().build();
        fullScreenAd.loadAd(adRequest);
    }

    @Override
    void adHide() {
    }

    @Override
    boolean adShow() {
        boolean result = false;

        // Returns false without requesting a load when nothing is ready; showOnCount handles
        // loading.
        if (adIsLoaded()) {
            fullScreenAd.show();
            result = true;
            onShowStarted();
        }

        return result;
    }
};
