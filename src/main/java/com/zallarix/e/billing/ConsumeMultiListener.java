package com.zallarix.e.billing;

import java.util.List;

/**
 * Called on the main thread when BillingHelper.consumeAsync finishes, with one result per purchase,
 * in the same order.
 */
public interface ConsumeMultiListener {
	/**
	 * results.get(i) belongs to purchases.get(i).
	 */
	void onConsumeMultiFinished(List<Purchase> purchases, List<BillingError> results);
}
