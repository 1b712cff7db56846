/*
 * Hosts the native engine. The static block loads the native library, and onCreate starts the JNI
 * bridge and then builds the analytics, input, social and storage helpers. Billing and the
 * game-services client come later, in onProjectStarted, and the view and ads come only when
 * onFinishMount runs. Once the static IsApplicationStarted flag is set, lifecycle and focus
 * changes drive the view, the input and the native pause flag, and all input events go to
 * EngineInput. Until then, key and touch events fall back to the platform's default handling.
 */
package com.garsatix.sparta;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.google.example.games.basegameutils.GameHelper;

abstract public class EngineActivity extends Activity implements EngineStorage.MountListener {

	/**
	 * These helpers are built in onCreate, onProjectStarted or onFinishMount, and each stays null
	 * until its step has run. That is why some callbacks check billing and input for null before
	 * use.
	 */
	EngineLogger logger;
	EngineAds ads;
	EngineView view;
	EngineInput input;
	EngineSocial social;
	EngineAnalytics analytics;
	EngineInAppBilling billing;
	EngineStorage storage;

	/**
	 * Static, so it is shared by every instance in the process and outlives this one. It is set on
	 * the first window focus change and is not cleared anywhere in this class.
	 */
	static boolean IsApplicationStarted = false;

	static {
		// Runs once when the class loads, so native methods such as onInitBridgeJni are bound
		// before onCreate calls them.
		System.loadLibrary("SpartaEngine");
	}

	// ------------------------------------------------------------------------------------------
	@Override
	protected void onStart() {
		EngineLogger.LogOut("onStart");
		super.onStart();
	}

	// ------------------------------------------------------------------------------------------
	@Override
	protected void onStop() {
		EngineLogger.LogOut("onStop");
		super.onStop();
	}

	// ------------------------------------------------------------------------------------------
	@Override
	protected void onRestart() {
		super.onRestart();
		EngineLogger.LogOut("onRestart");
	}

	// ------------------------------------------------------------------------------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); // Init Java line
		// Runs after the platform's onCreate and before any helper is constructed.
		onInitBridgeJni(); // Init JNI line
		logger = new EngineLogger();
		EngineLogger.LogOut("<----------------------------------------------------->");
		EngineLogger.LogOut("<                 GARSATIX SPARTA JAVA                  >");
		EngineLogger.LogOut("<----------------------------------------------------->");
		EngineLogger.LogOut("<                      ANALYTICS                      >");
		analytics = new EngineAnalytics(this);
		EngineLogger.LogOut("<                       INPUT                         >");
		input =  new EngineInput(this);
		EngineLogger.LogOut("<                       SOCIAL                        >");
		social = new EngineSocial(this);
		EngineLogger.LogOut("<                       STORAGE                       >");
		storage = new EngineStorage(this);	
	}

	// ------------------------------------------------------------------------------------------
	public void onProjectStarted() {
		EngineLogger.LogOut("onProjectStarted");	
		EngineLogger.LogOut("<                       BILLING                       >");
		billing = new EngineInAppBilling(this);
		EngineLogger.LogOut("<                      GOOGLE PLAY                    >");
		// The two client flags are combined with a bitwise OR into one mask that requests both
		// clients.
		EngineGooglePlay.onCreate(this, GameHelper.CLIENT_GAMES | GameHelper.CLIENT_PLUS);
		EngineGooglePlay.init(1);
	}
	

	// ------------------------------------------------------------------------------------------
	// This function is called when MOUNT process is finished
	public void onFinishMount() {
		EngineLogger.LogOut("<                        VIEW                         >");
		view = new EngineView(this, true, true, 16, 8);
		// Setting the view as content replaces whatever content the activity had before.
		setContentView(view);
		EngineLogger.LogOut("<                         ADS                         >");
		ads = new EngineAds(this);
	}

	// ------------------------------------------------------------------------------------------
	public void onDestroy() {			
		// Billing exists only after onProjectStarted, so an activity destroyed earlier skips its
		// cleanup.
		if (billing != null) billing.onDestroy();
		EngineLogger.LogOut("onDestroy");
		EngineGooglePlay.onDestroy();
		super.onDestroy();
	}

	public void showBanner(boolean active) {
		EngineAds.showBanner(active);
	}

	// ------------------------------------------------------------------------------------------
	/*
	 * Forces to run the Java Garbage Collector
	 */
	public void forceSystemGC() {
		System.gc();
	}

	// ------------------------------------------------------------------------------------------

	// Native functions --------------------------------------

	public native void onInitBridgeJni();

	// ------------------------------------------------------------------------------------------
	@Override
	protected void onPause() {
		super.onPause();
		EngineLogger.LogOut("onPause");
		// Before the first focus change nothing is paused here beyond the platform call and the
		// log line.
		if (IsApplicationStarted) {
			view.onPause();
			if (input != null) input.onPause();
			// True tells the native side it is paused; onResume and a focus gain pass false.
			EngineNative.onPause(true);
		}

	}

	// ------------------------------------------------------------------------------------------
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// ------------------------------------------------------------------------------------------
	@Override
	protected void onResume() {
		EngineLogger.LogOut("onResume");
		super.onResume();
		if (IsApplicationStarted) {
			view.onResume();
			if (input != null) input.onResume();
			// Ads are resumed only on a real resume, not on a focus gain, so Unity Ads re-attaches
			// to this activity and retries its init here.
			ads.onResume(this);
			EngineNative.onPause(false);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		// Each result goes to the game-services helper first, then to billing once billing exists.
		EngineGooglePlay.onActivityResult(this, requestCode, responseCode, data);
		if (billing != null) billing.onActivityResult(requestCode, responseCode, data);		
	}	
	
	// ------------------------------------------------------------------------------------------
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		EngineLogger.LogOut("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		// The first focus event, gained or lost, marks the app as started, so the guard below then
		// always passes.
		if (!IsApplicationStarted) {
			IsApplicationStarted = true;
		}

		if (IsApplicationStarted) {
			// Gaining focus resumes the view, input and native side, and losing it pauses them,
			// matching onResume and onPause but without ads.
			if (hasFocus) {
				view.onResume();
				if (input != null) input.onResume();
				EngineNative.onPause(false);
			} else {
				view.onPause();
				if (input != null) input.onPause();
				EngineNative.onPause(true);
			}
		}

	}

	// ------------------------------------------------------------------------------------------
	public void forceKillApp() {
		this.finish();
		moveTaskToBack(true);
		// Ends the process after finishing the activity and sending the task to the back.
		System.exit(0);
	}

	// ------------------------------------------------------------------------------------------
	/**
	 * The native side gets the back button first; if it does not handle it,
	 * the app is killed.
	 */
	@Override
	public void onBackPressed() {
		EngineLogger.LogOut("onBackPressed");
		// Before the app is started the press is swallowed without doing anything. Afterwards a
		// false return from the native side means the press was not handled.
		if (IsApplicationStarted && !EngineNative.onBackButtonJni()) {
			forceKillApp();
			super.onBackPressed();
		}
	}

	// ------------------------------------------------------------------------------------------
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Before start the platform handles keys. Afterwards every key event goes only to input,
		// with no platform fallback.
		return
			!IsApplicationStarted 
			?super.dispatchKeyEvent(event)
			:input.dispatchKeyEvent(event);
	}	

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent event) {
		// Before start, generic motion events are reported as unhandled.
		return
			!IsApplicationStarted 
			?false
			:input.dispatchGenericMotionEvent(event);	
	}	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean Result = false;
		
		if (!IsApplicationStarted) {
			Result = super.onTouchEvent(event);
		} else {
			// The platform gets the touch first, and input sees it only when the platform did not
			// consume it.
			Result = super.onTouchEvent(event);
			if (!Result) Result = input.onTouchEvent(event);
		}
		return Result;
		}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return 
			!IsApplicationStarted
			?super.onKeyDown(keyCode,event)
			:input.onKeyDown(keyCode, event);
	
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return 
			!IsApplicationStarted
			?super.onKeyUp(keyCode,event)
			:input.onKeyUp(keyCode, event);
	}

	// ------------------------------------------------------------------------------------------
	/**
	 * Lists the files found in the given directory, delegated to EngineStorage.
	 */
	public String fileList(final String directoryName,
			final String fileExtension) {
		return EngineStorage.fileList(directoryName, fileExtension);
	}

	
	// ------------------------------------------------------------------------------------------
	public void vibrate(long millisec) {
		Vibrator v = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		v.vibrate(millisec);
	}	
	
	// ------------------------------------------------------------------------------------------
	public String getAndroidVersion()
	{
		String codeName = Build.VERSION.RELEASE;
		int sdk = Build.VERSION.SDK_INT;
		// For example, SDK level 19 with release "4.4" gives "Android SDK: 19 (4.4)".
		return "Android SDK: " + sdk + " ("+codeName+")";
	}
}
