package com.android.vending.billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Play billing's Inventory (Play billing is not rebuilt here): the details of the
 * SKUs asked for and the purchases owned.
 */
public class Inventory {

	final Map<String, SkuDetails> skuDetails = new LinkedHashMap<String, SkuDetails>();
	final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	public Collection<SkuDetails> getSkuDetails() {
		return skuDetails.values();
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
