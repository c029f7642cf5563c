/*
 * Turns the outcome of one purchase flow into a single PurchaseListener call, passing back the sku
 * and order id it was built with. A failed BillingError maps by response: 1 to onPurchaseRejected,
 * 7 to -5, anything else to -4. A successful result is then checked against the order id, and the
 * purchase state decides between onPurchaseSucceeded, -7 and -8.
 */
package com.zallarix.e;

import com.zallarix.e.billing.BillingError;
import com.zallarix.e.billing.Purchase;
import com.zallarix.e.billing.PurchaseFinishedListener;

/**
 * 购买Helper
 * 
 *
 */
class PurchaseHandler implements PurchaseFinishedListener {
	final PayHelper payHelper;
	String orderId;
	PurchaseListener listener;
	String sku;

	public PurchaseHandler(PayHelper payHelper, String orderId, PurchaseListener listener, String productId) {
		this.payHelper = payHelper;
		this.orderId = orderId;
		this.listener = listener;
		this.sku = productId;
	}

	@Override
	public void onPurchaseFinished(BillingError result, Purchase purchase) {

		payHelper.log("Purchase finished: " + result + ", purchase: " + purchase);

		if (result.isFailure()) {
			payHelper.log("result.isFailure: " + result);

			int res = result.getResponse();

			if (res == 1) {
				listener.onPurchaseRejected(sku, orderId);
				return;
			}

			if (res == 7) {
				listener.onPurchaseFailed(-5, result.toString(), sku, orderId);
				return;
			}

			// Unlike the -5 case, this passes the BillingError object itself rather than its
			// string.
			listener.onPurchaseFailed(-4, result, sku, orderId);
			return;
		}

		// The orderId went to the store as the developer payload; a purchase that does not carry
		// it back is -6.
		if (!orderId.equals(purchase.getDeveloperPayload())) {
			payHelper.log("Error purchasing. Authenticity verification failed.");

			listener.onPurchaseFailed(-6, "Error purchasing. Authenticity verification failed.", sku, orderId);
			return;
		}

		int state = purchase.getPurchaseState();
		payHelper.log("state = " + state);
		if (0 == state) {// 购买成功
			listener.onPurchaseSucceeded(purchase);
			return;
		}

		// Any state other than 0 or 1 lands on -8.
		if (1 == state) {
			listener.onPurchaseFailed(-7, "purchaseState=1", sku, orderId);
			return;
		}

		listener.onPurchaseFailed(-8, "purchaseState=2", sku, orderId);
	}
}
