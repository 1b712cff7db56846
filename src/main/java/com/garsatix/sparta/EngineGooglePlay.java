/*
 * Wraps a GameHelper for Play games sign-in behind static methods. onCreate must run first,
 * because init uses the helper straight away. init installs the listener and then starts a user
 * sign-in, and the listener sends the result to EngineNative. Activity results are passed on to
 * the helper, and onDestroy stops the helper and drops it.
 */
package com.garsatix.sparta;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.example.games.basegameutils.GameHelper;

import java.lang.ref.WeakReference;

/**
 * Static facade over Play games sign-in. Each outcome reaches the native side with the request id
 * that asked for it.
 */
public class EngineGooglePlay {

	private static WeakReference<Activity> sActivity;
	private static GameHelper mHelper;
	/**
	 * The listener reads this when a result arrives, not when init ran. So a second init before
	 * the first result reports the newer id for both.
	 */
	private static long mRequestID;

	// ------------------------------------------------------------------
	public static void onCreate(Activity activity, int clients) {
		sActivity = new WeakReference<Activity>(activity);
		mHelper = new GameHelper(activity, clients);
	}

	// ------------------------------------------------------------------
	public static void init(long requestID) {
		mRequestID = requestID;
		mHelper.setup(new GameHelper.GameHelperListener() {
			@Override
			public void onSignInSucceeded() {
				EngineLogger.LogGpg("Sign-in succeeded.");
				EngineNative.onSignInSucceededJni(mRequestID);
			}

			@Override
			public void onSignInFailed() {
				EngineLogger.LogGpg("Sign-in failed.");
				EngineNative.onSignInFailedJni(mRequestID);
			}
		});
		// Must come after setup, which installs the listener that reports the outcome.
		mHelper.beginUserInitiatedSignIn();
	}

	// ------------------------------------------------------------------
	// Results come before onCreate too, so a missing helper is skipped.
	public static void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
		if (mHelper != null) mHelper.onActivityResult(requestCode, responseCode, data);
	}

	// ------------------------------------------------------------------
	public static void onDestroy() {
		if (mHelper != null) {
			mHelper.onStop();
			// With the helper gone, onActivityResult does nothing from here on.
			mHelper = null;
		}
	}

	// ------------------------------------------------------------------
	public static boolean isOnline(boolean showMessage) {
		boolean online = EngineAds.isOnline();
		if (!online && showMessage) {
			Toast.makeText(sActivity.get(), "No network connection.", Toast.LENGTH_SHORT).show();
		}
		return online;
	}
}
