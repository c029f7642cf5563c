/*
 * Answers queryInventory: on success it looks up each requested sku in the inventory and reports
 * the skus with their purchases; on failure it reports -4 with the BillingError.
 */
package com.zallarix.e;

import com.zallarix.e.billing.BillingError;
import com.zallarix.e.billing.Inventory;
import com.zallarix.e.billing.Purchase;
import com.zallarix.e.billing.QueryInventoryListener;

import java.util.ArrayList;

class QueryAllHandler implements QueryInventoryListener {
	final PayHelper payHelper;
	private final QueryListener listener;
	private final ArrayList<String> skus;

	QueryAllHandler(PayHelper payHelper, QueryListener listener, ArrayList<String> skus) {
		this.payHelper = payHelper;
		this.listener = listener;
		this.skus = skus;
	}

	@Override
	public void onQueryAllFinished(BillingError result, Inventory inventory) {
		payHelper.log("queryAll finished: " + result);
		if (!result.isFailure()) {
			ArrayList<Purchase> purchases = new ArrayList<Purchase>();
			// Purchases follow the order of skus, so index i of both lists refers to the same sku;
			// an empty skus list yields two empty lists.
			for (String sku : skus) {
				purchases.add(inventory.getPurchase(sku));
			}

			listener.onQueryFinished(skus, purchases);
			return;
		}

		payHelper.log("queryAll fail");
		listener.onQueryFailed(-4, result);

	}

}
