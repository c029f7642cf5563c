/*
 * Wraps a BillingHelper so callers get in-app billing through plain listeners. startSetup must
 * finish successfully first: SetupFinishedHandler sets inited, and queryInventory,
 * queryInventoryWithoutSkus, consumeProducts and purchase refuse to run until then. Each of those
 * methods checks its arguments, reports problems at once through its listener with a negative
 * code, and otherwise hands billingHelper a handler object that turns the asynchronous result into
 * listener calls. dispose drops the helper and clears inited, so later calls fail with -1.
 */
package com.zallarix.e;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zallarix.e.billing.BillingHelper;
import com.zallarix.e.billing.Purchase;

import java.util.ArrayList;

/**
 * Codes raised here are -2 for bad arguments, -1 before setup has succeeded, and -3 when
 * billingHelper throws IllegalStateException; the handler classes report -4 to -8.
 */
public class PayHelper {
	// Whether debug messages are logged
	private boolean debugLogging = false;

	// The helper object
	BillingHelper billingHelper;

	// True if billingHelper is setup successfully.
	boolean inited = false;

	/**
	 * 初始化PayHelper
	 * 
	 * @param applicationContext
	 * @param base64PublicKey
	 */
	public PayHelper(Context applicationContext, String base64PublicKey) {
		// 初始化BillingHelper的helper
		billingHelper = new BillingHelper(applicationContext, base64PublicKey);
	}

	/**
	 * debug开关
	 * 
	 * @param enable
	 */
	public void setDebugLogging(boolean enable) {
		debugLogging = enable;
		billingHelper.enableDebugLogging(enable);
	}

	/**
	 * 参数：初始化成功监听器
	 * 
	 * @param listener
	 */
	public void startSetup(final SetupListener listener) {
		log("init");
		// billingHelper is null only after dispose; setup is then skipped and the listener is
		// never called.
		if (null == billingHelper) {
			log("null == mHelper");
			return;
		}
		log("startSetup");

		// Start setup; the listener is called once setup finishes.
		billingHelper.startSetup(new SetupFinishedHandler(this, listener));
	}

	/**
	 * 释放billingHelper
	 */
	public void dispose() {
		log("destroy: " + (null == billingHelper));

		if (null != billingHelper) {
			billingHelper.dispose();
			billingHelper = null;
			// Clearing inited makes every later query, consume or purchase fail with -1 before it
			// can reach the null helper.
			inited = false;
		}
	}

	void log(String message) {
		if (debugLogging)
			Log.d("PayHelper", message);
	}

	/**
	 * 查询商品
	 */
	public void queryInventory(final ArrayList<String> skus, final QueryListener listener) {
		log("queryAll");

		// Checked before inited, so a null list gives -2 even when setup has not run.
		if (null == skus) {
			log("null == skus");

			listener.onQueryFailed(-2, "skus should not be null");
			return;
		}

		if (!inited) {
			log("!isInited");

			listener.onQueryFailed(-1, "payhelper is not inited");
			return;
		}

		// Only IllegalStateException is turned into -3; any other exception from the call
		// propagates to the caller.
		try {
			billingHelper.queryInventoryAsync(false, new QueryAllHandler(this, listener, skus));

		} catch (IllegalStateException e) {
			e.printStackTrace();

			listener.onQueryFailed(-3, e.toString());
		}

	}

	/**
	 * Like queryInventory but asks for every owned sku instead of a given list, so there is no
	 * argument check and -2 never occurs.
	 */
	public void queryInventoryWithoutSkus(final QueryListener listener) {
		log("queryAllWithoutSkus");

		if (!inited) {
			log("!isInited");

			listener.onQueryFailed(-1, "payhelper is not inited");
			return;
		}

		try {
			billingHelper.queryInventoryAsync(false, new QueryAllWithoutSkusHandler(this, listener));

		} catch (IllegalStateException e) {
			e.printStackTrace();

			listener.onQueryFailed(-3, e.toString());
		}

	}

	/**
	 * @param productIds
	 * @param purchaseTokens
	 * @param listener
	 */
	public void consumeProducts(final ArrayList<String> productIds, final ArrayList<String> purchaseTokens,
			final ConsumeListener listener) {

		log("consume");

		// Messages are appended, so several problems are reported together; with both lists null
		// the error is "skus should not be null;tokens should not be null;".
		String strError = "";
		if (null == productIds) {
			strError += "skus should not be null;";
		}
		if (null == purchaseTokens) {
			strError += "tokens should not be null;";
		}
		// The size check runs only when both lists exist, which keeps size() off a null list.
		if (null != productIds && null != purchaseTokens && productIds.size() != purchaseTokens.size()) {
			strError += "skus.size is not equal to tokens.size;";
		}
		log(strError);
		if (!TextUtils.isEmpty(strError)) {
			listener.onConsumeFailed(-2, strError);
			return;
		}

		if (!inited) {
			log("!isInited");

			listener.onConsumeFailed(-1, "payhelper is not inited");
			return;
		}

		try {
			ArrayList<Purchase> purchases = new ArrayList<Purchase>();
			int size = productIds.size();
			log("size: " + size);
			// Pairs the sku and token at the same index into one Purchase of type "inapp"; the
			// equal-size check above keeps both get(i) calls in range.
			for (int i = 0; i < size; i++) {
				purchases.add(new Purchase("inapp", productIds.get(i), purchaseTokens.get(i), null));
			}
			// The same two lists go to ConsumeHandler, which hands them back to the listener with
			// one result per index.
			billingHelper.consumeAsync(purchases, new ConsumeHandler(this, listener, productIds, purchaseTokens));

		} catch (IllegalStateException e) {
			e.printStackTrace();

			listener.onConsumeFailed(-3, e.toString());
		}

	}

	/**
	 * 
	 * @param activity
	 * @param productId
	 * @param orderId
	 * @param listener
	 */
	public void purchase(final Activity activity, String productId, int code, final String orderId,
			PurchaseListener listener) {

		String strError = "";
		if (null == activity) {
			strError += "activity should not be null;";
		}
		// TextUtils.isEmpty treats null and "" alike, so a null sku or order id also fails here.
		if (TextUtils.isEmpty(productId)) {
			strError += "sku should not be empty;";
		}
		if (TextUtils.isEmpty(orderId)) {
			strError += "order should not be empty;";
		}
		log(strError);
		if (!TextUtils.isEmpty(strError)) {
			listener.onPurchaseFailed(-2, strError, productId, orderId);
			return;
		}

		if (!inited) {
			log("!isInited");

			listener.onPurchaseFailed(-1, "payhelper is not inited", productId, orderId);
			return;
		}

		// orderId goes both to launchPurchaseFlow and to PurchaseHandler, which rejects a purchase
		// whose developer payload differs from it; code is passed through unchanged.
		try {
			billingHelper.launchPurchaseFlow(activity, productId, code, new PurchaseHandler(this, orderId, listener,
					productId), orderId);

		} catch (IllegalStateException e) {
			e.printStackTrace();

			listener.onPurchaseFailed(-3, e.toString(), productId, orderId);
		}
	}

	/**
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * @return 是否处理过该事件
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		log("handleActivityResult");

		// After dispose the result is reported as not handled, leaving it to the caller.
		if (null == billingHelper) {
			log("null == mHelper");

			return false;
		}

		return billingHelper.handleActivityResult(requestCode, resultCode, data);
	}

}
