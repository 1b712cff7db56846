package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Play billing's IabHelper (Play billing is not rebuilt here). Every operation
 * answers at once. Setup succeeds. Nothing is paid: a purchase flow ends with no purchase and a
 * failed result, unless a test's own call approved that SKU; an item is owned only when an approved
 * purchase or a test's own call made it so, and consuming it removes the ownership.
 */
public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	// The store: what a test's own call approved, and what is owned
	private static final Set<String> approved = new HashSet<String>();
	private static final Map<String, Purchase> owned = new LinkedHashMap<String, Purchase>();

	private int requestCode = -1;

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test use only: lets the purchase flow of this SKU be paid. */
	public static void approve(String sku) {
		approved.add(sku);
	}

	/** Test use only: makes this SKU owned, as an earlier purchase would have. */
	public static void own(String sku) {
		owned.put(sku, new Purchase(sku));
	}

	/** Test use only: nothing approved, nothing owned. */
	public static void reset() {
		approved.clear();
		owned.clear();
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		Inventory inventory = new Inventory();
		if (querySkuDetails) {
			for (String sku : moreSkus) inventory.skuDetails.put(sku, new SkuDetails(sku));
		}
		inventory.purchases.putAll(owned);
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
	}

	// Nothing runs in the background here, so there is no operation to end
	public void flagEndAsync() {
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		launchPurchaseFlow(activity, sku, ITEM_TYPE_INAPP, requestCode, listener, payload);
	}

	public void launchPurchaseFlow(Activity activity, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		this.requestCode = requestCode;
		if (!approved.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Not paid: " + sku), null);
			return;
		}
		Purchase purchase = new Purchase(sku);
		owned.put(sku, purchase);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener was already called by launchPurchaseFlow; Play billing's helper calls it
		// from here instead, only when this returns true.
		return requestCode == this.requestCode;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		owned.remove(purchase.getSku());
		listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Consumed " + purchase.getSku()));
	}

	public void dispose() {
	}
}
