package com.zallarix.e.billing;

/**
 * Called on the main thread when BillingHelper.queryInventoryAsync finishes; inventory is null on
 * failure.
 */
public interface QueryInventoryListener {
	/**
	 * Purchases that fail signature checking are left out of the inventory, not reported as
	 * errors.
	 */
	void onQueryAllFinished(BillingError result, Inventory inventory);
}
