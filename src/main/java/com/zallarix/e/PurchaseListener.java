package com.zallarix.e;

import com.zallarix.e.billing.Purchase;

/**
 * Callbacks for one purchase; exactly one of these is called per purchase request that reaches a
 * result.
 */
public interface PurchaseListener {

	/**
	 * 购买成功
	 * 
	 * @param purchase
	 */
	void onPurchaseSucceeded(Purchase purchase);

	/**
	 * 购买取消
	 * @param productId
	 * @param orderId
	 */
	void onPurchaseRejected(String productId, String orderId);

	/**
	 * 购买失败
	 * 
	 * @param result
	 */
	void onPurchaseFailed(int errorCode, Object result, String productId, String orderId);

}
