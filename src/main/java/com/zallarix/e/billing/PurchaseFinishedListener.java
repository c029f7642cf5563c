package com.zallarix.e.billing;

/**
 * Called when a purchase flow started by BillingHelper.launchPurchaseFlow ends; purchase is null
 * unless the store returned one.
 */
public interface PurchaseFinishedListener {
	/**
	 * With VERIFICATION_FAILED the purchase is still passed; grant nothing unless the result is a
	 * success.
	 */
	void onPurchaseFinished(BillingError result, Purchase purchase);
}
