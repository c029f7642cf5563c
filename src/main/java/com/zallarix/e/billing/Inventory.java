package com.zallarix.e.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The purchases the user owns, by sku.
 */
public class Inventory {
	/**
	 * Insertion order is kept, so owned skus list in the order the store returned them.
	 */
	Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

	/** Returns the owned purchase of this sku, or null when it is not owned. */
	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	/**
	 * A copy: changing it leaves the inventory as it is.
	 */
	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}
}
