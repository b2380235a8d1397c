package uk.co.elvotro.christmaslightsultimate.billingutil;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases a user owns, keyed by SKU, as returned by an inventory query.
 */
public class Inventory {
	private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

	/**
	 * Returns the purchase of the given SKU, or null if the user does not own it.
	 */
	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
