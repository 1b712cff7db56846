/*
 * Checks the activity's start-up order, the pause and resume signals it sends the engine, and the
 * renderer's calls.
 */
package com.garsatix.sparta;

import static org.junit.Assert.*;

import android.view.ViewGroup;

import org.junit.Test;

import java.util.Arrays;

public class LaunchTest extends EngineTestBase {

	@Test
	public void launchMountsThenShowsViewStartsAdsAndFirstFocusResumesEngine() {
		launch();
		assertEquals("onInitBridgeJni()", calls.get(0));
		// The bridge's init comes first and the file system setup third, with both content roots
		// set to Content/.
		assertTrue(calls.get(2).startsWith("setFileSystemJni("));
		assertTrue(calls.get(2).contains("\"Content/\", \"Content/\""));
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(activity.view, content.getChildAt(0));
		assertNotNull(activity.ads);
		assertFalse(EngineActivity.IsApplicationStarted);

		controller.windowFocusChanged(true);
		assertTrue(EngineActivity.IsApplicationStarted);
		// Only the first window focus marks the app as started and resumes the engine.
		assertEquals("onPause(false)", last());
	}

	@Test
	public void lifecyclePausesAndResumesEngineAndDestroyDisposesBilling() {
		launchStarted().onProjectStarted();
		controller.pause();
		assertEquals("onPause(true)", last());
		controller.resume();
		assertEquals("onPause(false)", last());
		// Losing focus pauses the engine just as onPause does.
		controller.windowFocusChanged(false);
		assertEquals("onPause(true)", last());
		assertTrue(EngineInAppBilling.canMakePayments());
		controller.pause().stop().destroy();
		assertFalse(EngineInAppBilling.canMakePayments());
	}

	@Test
	public void rendererInitsResizesAndRendersEngine() {
		launch();
		calls.clear();
		EngineView.Renderer renderer = activity.view.renderer;
		// Called directly with null GL objects, which the renderer's methods never read.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 320, 480);
		renderer.onDrawFrame(null);
		assertEquals(Arrays.asList("onInit()", "onResize(320, 480, 1.0)", "onRender()"), calls);
	}
}
