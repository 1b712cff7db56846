package com.garsatix.sparta.litron;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * Starts ACRA, which EngineLogger.reportError hands its silent reports to. No report sender is
 * configured, so reports stay on the device.
 */
@ReportsCrashes
public class MainApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Runs before any activity starts, so reporting covers the whole app.
		ACRA.init(this);
	}
}
