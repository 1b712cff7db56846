/*
 * Gives each test a fresh engine. Static state left by earlier tests is cleared before the test,
 * and afterwards its activity is torn down if it is still alive.
 */
package com.garsatix.sparta;

import com.android.vending.billing.IabHelper;
import com.garsatix.sparta.litron.MainActivity;
import com.garsatix.stubs.ShadowEngineNative;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Launches MainActivity as Android does; the engine stand-in records what reaches the engine. */
@RunWith(RobolectricTestRunner.class)
public abstract class EngineTestBase {

	/**
	 * This is the list object the shadow fills, so clearing it here clears the record itself.
	 */
	static final List<String> calls = ShadowEngineNative.calls;
	ActivityController<MainActivity> controller;
	EngineActivity activity;

	@Before
	public void resetEngine() {
		EngineActivity.IsApplicationStarted = false;
		ShadowEngineNative.reset();
		IabHelper.reset();
		GameHelper.setAccount(null);
	}

	@After
	public void destroy() {
		// Skipped when the test has already destroyed the activity itself.
		if (activity != null && !activity.isDestroyed()) controller.pause().stop().destroy();
	}

	EngineActivity launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		// setup() runs the activity through create, start and resume, but window focus is not
		// given.
		return activity = controller.get();
	}

	/** The first window focus, which starts the app. */
	EngineActivity launchStarted() {
		launch();
		controller.windowFocusChanged(true);
		return activity;
	}

	static String last() {
		// Throws when nothing has been recorded.
		return calls.get(calls.size() - 1);
	}
}
