package com.android.vending.billing;

/**
 * Stand-in for Play billing's SkuDetails (Play billing is not rebuilt here). The stand-in store has
 * no catalogue, so an item is known by its SKU alone: that is its title, with no price or
 * description.
 */
public class SkuDetails {

	private final String sku;

	SkuDetails(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	public String getPrice() {
		return "";
	}

	public String getTitle() {
		return sku;
	}

	public String getDescription() {
		return "";
	}
}
