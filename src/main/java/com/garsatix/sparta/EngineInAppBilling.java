/*
 * Connects Google Play in-app billing, through IabHelper, to the native engine, reporting each
 * outcome as an integer code plus SKU through EngineNative.onPurchaseJni. The constructor starts
 * helper setup asynchronously, and Started turns true only when setup succeeds. checkPurchases
 * records the three SKU categories and queries the inventory on the UI thread;
 * onQueryInventoryFinished consumes owned consumables and records owned one-time items and
 * subscriptions in SkuOwned. launchPurchase starts the purchase flow, whose result comes back
 * through onActivityResult to onIabPurchaseFinished, and consumables finish in onConsumeFinished.
 * All state is static and reached through the single instance kept in billing, and the SKU sets
 * filled by checkPurchases are read by the later callbacks.
 */
package com.garsatix.sparta;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.android.vending.billing.SkuDetails;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class EngineInAppBilling implements IabHelper.QueryInventoryFinishedListener, IabHelper.OnConsumeFinishedListener, IabHelper.OnIabPurchaseFinishedListener {
	
	// Debug tag, for logging
	private static final String TAG = "InAppBilling";

	// The helper object
	private static IabHelper mHelper;

	// Activity
	private static WeakReference<Activity> sActivity;

	// static access
	private static EngineInAppBilling billing = null;

	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 10001;

	// Purchases
	private static Set<String> SkuOnce = null;
	private static Set<String> SkuCons = null;
	private static Set<String> SkuSubs = null;
	/**
	 * Filled only by onQueryInventoryFinished from restored one-time items and subscriptions;
	 * launchPurchase reads it to answer IAB_Owned instead of buying again.
	 */
	private static Set<String> SkuOwned = null;

	/**
	 * Set to true only in the setup callback after success, and reset by onDestroy, so
	 * canMakePayments reflects whether billing calls can be made.
	 */
	static private boolean Started = false;

	// Activity
	EngineInAppBilling(Activity ca) {
		// Created before any query so that launchPurchase can call contains on it even if no
		// inventory result has arrived.
		SkuOwned = new HashSet<String>();
		billing = this;
		sActivity = new WeakReference<Activity>(ca);
		Started = false;
		EngineLogger.LogOut("EngineInAppBilling Creating IAB helper.");
		// getPublicKey reads sActivity, so the activity reference must be assigned before this
		// line.
		mHelper = new IabHelper(ca, getPublicKey());
		mHelper.enableDebugLogging(EngineLogger.DebugBilling);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				EngineLogger.LogOut("EngineInAppBilling Setup finished.");
				// Started stays false for a null result, a failed setup, or a helper already
				// disposed by onDestroy before setup finished.
				if (result == null) {
					EngineLogger.LogOut(TAG, "Problem setting up in-app billing: " + "NULL");
					Started = false;
				} else if (!result.isSuccess()) {
					EngineLogger.LogOut(TAG, "Problem setting up in-app billing: " + result);
					Started = false;
				} else if (mHelper == null) {
					Started = false;
				} else {
					Started = true;
					// The native side is told that billing is ready only on this success path.
					EngineNative.onPurchaseJni(IAB_Initialized, EMPTY);
				}

			}
		});
	}

	// generic array concatenation...
	@SuppressWarnings("unchecked")
	public static <T> T[] concatAll(T[] first, T[]... rest) {
		// For example, a first array of length 2 and rest arrays of lengths 1 and 3 give a total
		// of 6; copyOf keeps the first two entries, then the rest are copied in at offsets 2 and
		// 3.
		int totalLength = first.length;
		for (T[] array : rest) {
			totalLength += array.length;
		}
		T[] result = Arrays.copyOf(first, totalLength);
		int offset = first.length;
		for (T[] array : rest) {
			System.arraycopy(array, 0, result, offset, array.length);
			offset += array.length;
		}
		return result;
	}

	static public boolean canMakePayments() {
		if (mHelper != null) {
			return Started;
		}
		return false;
	}

	/**
	 * Returns true when the query has been scheduled, not when it has finished; owned items arrive
	 * later in onQueryInventoryFinished, and false means setup has not succeeded.
	 */
	static public boolean checkPurchases(String[] Once, String[] Cons, String[] Subs) {
		EngineLogger.LogOut(TAG, "checkPurchases");
		if (canMakePayments()) {
			EngineLogger.LogOut(TAG, "canMakePayments start in new thread.");
			// non consumable, consumable and subs
			SkuOnce = new HashSet<String>(Arrays.asList(Once));
			SkuCons = new HashSet<String>(Arrays.asList(Cons));
			SkuSubs = new HashSet<String>(Arrays.asList(Subs));

			for (String SKU : SkuOnce) {
				EngineLogger.LogOut(TAG, "SkuOnce " + SKU);
			}
			for (String SKU : SkuCons) {
				EngineLogger.LogOut(TAG, "SkuCons " + SKU);
			}
			for (String SKU : SkuSubs) {
				EngineLogger.LogOut(TAG, "SkuSubs " + SKU);
			}

			// query on the UI thread
			sActivity.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					EngineLogger.LogOut(TAG, "checkOwnedPurchases querying inventory.");
					try {
						// Passing true also fetches SKU details for the combined list. If another
						// async operation is running, flagEndAsync clears the busy flag, and this
						// query is dropped without any callback to native.
						mHelper.queryInventoryAsync(true, Arrays.asList(concatAll(Once, Cons, Subs)), billing);
					} catch (IllegalStateException e) {
						mHelper.flagEndAsync();
					}
				}
			});
			return true;
		}
		EngineLogger.LogOut(TAG, "checkOwnedPurchases failed. Started = " + Started + "Helper = " + (mHelper != null));
		return false;
	}

	/**
	 * Does nothing and reports nothing when offline or when the helper is null; it reports
	 * IAB_Failed if setup has not succeeded and IAB_Owned for SKUs already restored.
	 */
	public static void launchPurchase(final String SKU) {
		if (EngineGooglePlay.isOnline(false)) {
			EngineLogger.LogOut(TAG, "launchPurchase " + SKU);
			if (mHelper != null) {
				if (!canMakePayments()) {
					EngineLogger.LogOut(TAG, "MicroTransactions not started.");
					EngineNative.onPurchaseJni(IAB_Failed, EMPTY);
					return;
				} else {
					if (SkuOwned.contains(SKU)) {
						EngineLogger.LogOut(TAG, "Purchase already owned: " + SKU);
						EngineNative.onPurchaseJni(IAB_Owned, EMPTY);
						return;
					} else {
						// launch the purchase flow on the UI thread
						sActivity.get().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// An empty payload is sent, and verifyDeveloperPayload accepts any
								// returned payload.
								String payload = "";
								try {
									if (SkuSubs.contains(SKU)) {
										// Subscriptions must be launched with ITEM_TYPE_SUBS;
										// every other SKU uses the overload without an item type.
										mHelper.launchPurchaseFlow((Activity) sActivity.get(), SKU, IabHelper.ITEM_TYPE_SUBS, RC_REQUEST, billing, payload);
									} else {
										mHelper.launchPurchaseFlow((Activity) sActivity.get(), SKU, RC_REQUEST, billing, payload);
									}
								} catch (IllegalStateException e) {
									// An IllegalStateException here means another helper operation
									// is running; the user is asked to retry and the busy flag is
									// cleared.
									Toast.makeText(sActivity.get(), "Please retry in a few seconds.", Toast.LENGTH_SHORT).show();
									mHelper.flagEndAsync();
								} catch (NullPointerException e) {
									EngineLogger.LogOut(TAG, "launchPurchase NullPointerException ");
								}
							}
						});
					}
				}
			}
		}
	}

	private String getPublicKey() {
		// Looks up the string resource named billing_key in the app's own package by name; if it
		// is missing, getIdentifier returns 0 and getString throws.
		int keyID = sActivity.get().getResources().getIdentifier("billing_key", "string", sActivity.get().getPackageName());
		return sActivity.get().getString(keyID);
	}

	
	// The developer payload is not checked; every purchase is accepted.
	boolean verifyDeveloperPayload(Purchase p) {
		return true;
	}

	// We're being destroyed. It's important to dispose of the helper here!
	public void onDestroy() {
		// After mHelper is nulled, pending callbacks return early through their null checks, and
		// canMakePayments returns false.
		EngineLogger.LogOut(TAG, "Destroying helper.");
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
		billing = null;
		Started = false;
	}

	// Listener that's called when we finish querying the items and subscriptions we own
	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		EngineLogger.LogOut(TAG, "Query inventory finished.");

		// Have we been disposed of in the meantime? If so, quit.
		if (mHelper == null)
			return;

		// Is it a failure?
		if (result.isFailure()) {
			// Query failures are reported as IAB_NotQuery, separate from purchase failures.
			EngineLogger.LogOut(TAG, "Failed to query inventory: " + result);
			EngineNative.onPurchaseJni(IAB_NotQuery, EMPTY);
			return;
		}

		EngineLogger.LogOut(TAG, "Query inventory was successful.");

		// SKU details are only logged; nothing is sent to native from them.
		SkuDetails[] Details = inventory.getSkuDetails().toArray(new SkuDetails[0]);
		for (int i = 0; i < Details.length; i++) {
			EngineLogger.LogOut(TAG, "Details[" + i + "]" + " Sku:" + Details[i].getSku() + " Price:" + Details[i].getPrice() + " Title:" + Details[i].getTitle() + " Description:"
					+ Details[i].getDescription());
		}

		// list of owned items
		for (String SKU : inventory.getAllOwnedSkus()) {
			Purchase p = inventory.getPurchase(SKU);
			if (p == null || !verifyDeveloperPayload(p)) {
				EngineLogger.LogOut(TAG, "Purchase not verified: " + SKU);
			} else {
				// An owned consumable has not yet been consumed, so it is consumed now and
				// reported as IAB_Consumed by onConsumeFinished. The sets are checked in the order
				// consumable, one-time, subscription, and SKUs in none of them are ignored.
				if (SkuCons.contains(SKU)) {
					EngineLogger.LogOut(TAG, "Consuming pending consumable purchase: " + SKU);
					try {
						mHelper.consumeAsync(inventory.getPurchase(SKU), this);
					} catch (IllegalStateException e) {
						// try silent
						mHelper.flagEndAsync();
					}
				} else if (SkuOnce.contains(SKU)) {
					// non consumable
					EngineLogger.LogOut(TAG, "Non-consumable purchase owned: " + SKU);
					SkuOwned.add(SKU);
					EngineNative.onPurchaseJni(IAB_Restored, SKU);
				} else if (SkuSubs.contains(SKU)) {
					EngineLogger.LogOut(TAG, "Subscription purchase owned: " + SKU);
					SkuOwned.add(SKU);
					EngineNative.onPurchaseJni(IAB_Restored, SKU);
				}
			}
		}

		EngineLogger.LogOut(TAG, "Initial inventory query finished; enabling main UI.");
	}

	/**
	 * The activity must forward its results here for onIabPurchaseFinished to run; only RC_REQUEST
	 * results go to the helper.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RC_REQUEST && mHelper != null) {
			// Pass on the activity result to the helper for handling
			if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
				EngineLogger.LogOut(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
			}
		}
	}

	// Callback for when a purchase is finished
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

		if (purchase != null) {
			EngineLogger.LogOut(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
		} else {
			EngineLogger.LogOut(TAG, "Purchase finished: " + result);
		}

		// no purchase, or disposed of in the meantime: report failure
		if (purchase == null) {
			// A null purchase is handled first because the later branches call getSku;
			// cancellation is tested before the general failure check so that it is reported as
			// IAB_Canceled.
			EngineNative.onPurchaseJni(IAB_Failed, "unknown purchase");
			return;
		} else if (mHelper == null) {
			EngineNative.onPurchaseJni(IAB_Failed, purchase.getSku());
			return;
		} else if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
			EngineNative.onPurchaseJni(IAB_Canceled, purchase.getSku());
			return;
		} else if (result.isFailure()) {
			EngineNative.onPurchaseJni(IAB_Failed, purchase.getSku());
			return;
		}

		if (!verifyDeveloperPayload(purchase)) {
			EngineLogger.LogOut(TAG, "Error purchasing. Authenticity verification failed.");
			EngineNative.onPurchaseJni(IAB_Failed, purchase.getSku());
			return;
		}

		// Consumables are not reported as succeeded here; their success arrives as IAB_Consumed
		// once consumption finishes.
		if (SkuCons.contains(purchase.getSku())) {
			// consumable
			mHelper.consumeAsync(purchase, EngineInAppBilling.this);
		} else {
			EngineNative.onPurchaseJni(IAB_Succeeded, purchase.getSku());
		}
	}

	// Called when consumption is complete
	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		EngineLogger.LogOut(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

		// if we were disposed of in the meantime, quit.
		if (mHelper == null)
			return;

		// Failure and cancellation send EMPTY instead of the SKU, so only success tells native
		// which item was consumed.
		if (result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED) {
			EngineNative.onPurchaseJni(IAB_Canceled, EMPTY);
		} else if (result.isSuccess()) {
			// successfully consumed, so we apply the effects
			EngineNative.onPurchaseJni(IAB_Consumed, purchase.getSku());
		} else {
			EngineNative.onPurchaseJni(IAB_Failed, EMPTY);
		}
	}

	// Enums for Java <=> C++ communication
	private static final int IAB_Succeeded = 0;
	/**
	 * These numbers are the codes passed to onPurchaseJni, so changing one changes its meaning on
	 * the native side.
	 */
	private static final int IAB_Failed = 1;
	private static final int IAB_Canceled = 2;
	private static final int IAB_Restored = 3;
	private static final int IAB_Owned = 4;
	private static final int IAB_Consumed = 5;
	private static final int IAB_NotQuery = 6;
	private static final int IAB_Initialized = 7;
	/**
	 * Sent as the SKU argument when an outcome has no single item.
	 */
	private static final String EMPTY = "";
}
