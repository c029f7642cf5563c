package com.zallarix.e;

import com.zallarix.e.billing.BillingError;

import java.util.ArrayList;

/**
 * 消耗掉商品
 * 
 *
 */
public interface ConsumeListener {

	/**
	 * 商品已经被消耗
	 * 
	 * @param productIds
	 * @param purchaseTokens
	 * @param results
	 */
	void onConsumeFinished(ArrayList<String> productIds, ArrayList<String> purchaseTokens,
			ArrayList<BillingError> results);

	/**
	 * 
	 * @param errorCode
	 * @param error
	 */
	void onConsumeFailed(int errorCode, Object error);

}
