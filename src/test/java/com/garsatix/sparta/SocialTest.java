/*
 * Checks the rating and social prompts: their order, their buttons, the store or page each opens,
 * and the per-prompt launch counts and dates. These are kept in shared preferences named after the
 * prompt.
 */
package com.garsatix.sparta;

import static android.app.AlertDialog.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SocialTest extends EngineTestBase {

	static final String STORE = "https://play.google.com/store/apps/details?id=com.garsatix.sparta.litron";

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String title() {
		// Null when the latest dialog is no longer showing, which is how a test sees that no new
		// prompt appeared.
		return dialog().isShowing() ? shadowOf(dialog()).getTitle().toString() : null;
	}

	static void click(int button) {
		dialog().getButton(button).performClick();
		// Runs what the button's handler posted before the test looks at preferences or started
		// activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String opened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getDataString();
	}

	SharedPreferences prefs(String prompt) {
		return activity.getSharedPreferences(prompt, 0);
	}

	int launches(String prompt) {
		return prefs(prompt).getInt("KEY_LAUNCH_TIMES_" + prompt, 0);
	}

	@Test
	public void firstOpenPromptShowsAndItsNowButtonOpensTheStore() {
		launch();
		EngineSocial.show(0);
		assertEquals("Rate this game", title());
		assertEquals("No, thanks", dialog().getButton(BUTTON_NEGATIVE).getText());
		assertEquals("Remind me later", dialog().getButton(BUTTON_NEUTRAL).getText());
		assertEquals("Rate it now", dialog().getButton(BUTTON_POSITIVE).getText());
		click(BUTTON_POSITIVE);
		assertEquals(STORE, opened());
		assertTrue(EngineSocial.wasUsed(3));
	}

	@Test
	public void promptsComeInOrderAndNoThanksKeepsEachFromShowingOrCountingAgain() {
		launch();
		EngineSocial.show(0);
		click(BUTTON_NEGATIVE);
		EngineSocial.show(0);
		assertEquals("Like us", title());
		click(BUTTON_NEGATIVE);
		EngineSocial.show(0);
		assertEquals("Recommend this game", title());
		click(BUTTON_NEGATIVE);
		EngineSocial.show(0);
		// After all three prompts are declined no prompt shows, and declining does not count as
		// using a prompt.
		assertNull(title());
		assertFalse(EngineSocial.wasUsed(0));
		launch();
		// A declined prompt stops counting launches, so the second launch leaves its count at 1.
		assertEquals(1, launches("rate"));
	}

	@Test
	public void eachLaunchCountsOnceAndLaterOrCancelStartsCountAndDateOver() {
		launch();
		assertEquals(1, launches("rate"));
		launch();
		assertEquals(2, launches("plus"));
		// Zeroing the date lets the later check prove that Remind me later wrote a new one.
		prefs("rate").edit().putLong("KEY_FIRST_HIT_DATE_rate", 0).commit();
		EngineSocial.show(0);
		click(BUTTON_NEUTRAL);
		assertEquals(0, launches("rate"));
		assertTrue(prefs("rate").getLong("KEY_FIRST_HIT_DATE_rate", 0) > 0);
		launch();
		EngineSocial.show(0);
		assertEquals("Rate this game", title());
		dialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancelling resets the count just as Remind me later does, while like keeps counting and
		// reaches 3 over three launches.
		assertEquals(0, launches("rate"));
		assertEquals(3, launches("like"));
	}

	@Test
	public void directShowsOpenTheirUrlAndMarkTheirPromptUsed() {
		launch();
		EngineSocial.show(1);
		assertEquals("https://www.facebook.com/example.page", opened());
		// Opening a prompt's target directly marks only that prompt as used.
		assertTrue(EngineSocial.wasUsed(1));
		assertFalse(EngineSocial.wasUsed(2));
		assertFalse(EngineSocial.wasUsed(0));
		EngineSocial.show(2);
		assertEquals("https://market.android.com/details?id=com.garsatix.sparta.litron", opened());
		EngineSocial.show(3);
		assertEquals(STORE, opened());
		assertTrue(EngineSocial.wasUsed(0));
		assertTrue(EngineSocial.wasUsed(7));
		launch();
		// A used prompt stops counting, so the next launch leaves its count at 1.
		assertEquals(1, launches("like"));
	}
}
