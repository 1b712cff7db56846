package com.android.vending.billing;

/**
 * Stand-in for Play billing's Purchase (Play billing is not rebuilt here): an item bought.
 */
public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase: " + sku;
	}
}
