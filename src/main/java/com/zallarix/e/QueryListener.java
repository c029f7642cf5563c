package com.zallarix.e;

import com.zallarix.e.billing.Purchase;

import java.util.ArrayList;

/**
 * 查询商品信息
 * 
 *
 */
public interface QueryListener {

	/**
	 * 查询成功
	 * 
	 * @param productIds
	 * @param purchases
	 */
	void onQueryFinished(ArrayList<String> productIds, ArrayList<Purchase> purchases);

	/**
	 * 查询失败
	 * 
	 * @param result
	 */
	void onQueryFailed(int errorCode, Object result);

}
