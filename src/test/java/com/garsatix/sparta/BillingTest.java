/*
 * Checks how project start, purchase queries and activity results reach in-app billing and Play
 * games sign-in, judged by the recorded engine calls. The tests steer IabHelper and GameHelper:
 * own and approve decide what the store holds or lets be bought, and setAccount decides whether
 * sign-in succeeds.
 */
package com.garsatix.sparta;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.android.vending.billing.IabHelper;
import com.google.example.games.basegameutils.GameHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

public class BillingTest extends EngineTestBase {

	/**
	 * Used for a purchase list that a test leaves empty.
	 */
	static final String[] NONE = {};

	void startProject() {
		launchStarted();
		// Drops the launch's calls so the assertions see only what project start sends.
		calls.clear();
		activity.onProjectStarted();
	}

	@Test
	public void projectStartSetsUpBillingAndSignsInToPlayGames() {
		startProject();
		assertEquals(Arrays.asList("onPurchaseJni(7, \"\")", "onSignInFailedJni(1)"), calls);
		assertTrue(EngineInAppBilling.canMakePayments());
		GameHelper.setAccount("player");
		// Starting the project again runs sign-in again, now with an account, and the success
		// carries the same request id, 1.
		activity.onProjectStarted();
		assertEquals("onSignInSucceededJni(1)", last());
	}

	@Test
	public void checkPurchasesRestoresOwnedItemsAndConsumesPendingConsumables() {
		IabHelper.own("sword");
		IabHelper.own("vip");
		IabHelper.own("gold");
		startProject();
		calls.clear();
		assertTrue(EngineInAppBilling.checkPurchases(new String[] { "sword" }, new String[] { "gold" }, new String[] { "vip" }));
		// Items from the first and third arrays come back with result 3 and the consumable gold
		// with 5, in the order the arrays are given.
		assertEquals(Arrays.asList("onPurchaseJni(3, \"sword\")", "onPurchaseJni(3, \"vip\")", "onPurchaseJni(5, \"gold\")"), calls);
		EngineInAppBilling.launchPurchase("vip");
		assertEquals("onPurchaseJni(4, \"\")", last());
	}

	@Test
	public void launchPurchaseFailsUnpaidAndSucceedsOrConsumesWhenPaid() {
		IabHelper.approve("sword");
		IabHelper.approve("gold");
		startProject();
		EngineInAppBilling.checkPurchases(new String[] { "sword", "shield" }, new String[] { "gold" }, NONE);
		calls.clear();
		// shield was never approved, so it fails; sword and gold were approved, and gold, listed
		// as a consumable, gives 5 instead of 0.
		EngineInAppBilling.launchPurchase("shield");
		EngineInAppBilling.launchPurchase("sword");
		EngineInAppBilling.launchPurchase("gold");
		assertEquals(Arrays.asList("onPurchaseJni(1, \"unknown purchase\")", "onPurchaseJni(0, \"sword\")",
				"onPurchaseJni(5, \"gold\")"), calls);
	}

	@Test
	public void nothingIsSentBeforeProjectStartOrOffline() {
		IabHelper.approve("sword");
		launchStarted();
		calls.clear();
		EngineInAppBilling.launchPurchase("sword");
		assertFalse(EngineInAppBilling.checkPurchases(new String[] { "sword" }, NONE, NONE));
		assertEquals(Collections.emptyList(), calls);

		activity.onProjectStarted();
		EngineInAppBilling.checkPurchases(new String[] { "sword" }, NONE, NONE);
		// A null active network makes the device count as offline.
		shadowOf(activity.getBaseContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		calls.clear();
		EngineInAppBilling.launchPurchase("sword");
		assertEquals(Collections.emptyList(), calls);
	}

	@Test
	public void activityResultsReachPlayGamesAndBilling() {
		startProject();
		EngineInAppBilling.checkPurchases(new String[] { "sword" }, NONE, NONE);
		EngineInAppBilling.launchPurchase("sword");
		GameHelper.setAccount("player");
		activity.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_OK, null);
		assertEquals("onSignInSucceededJni(1)", last());
		// This is not the sign-in request code, so only the billing helper's log shows that the
		// result arrived.
		activity.onActivityResult(10001, Activity.RESULT_OK, null);
		assertTrue(ShadowLog.getLogsForTag("InAppBilling").stream().anyMatch(log -> log.msg.startsWith("onActivityResult(10001")));
	}
}
