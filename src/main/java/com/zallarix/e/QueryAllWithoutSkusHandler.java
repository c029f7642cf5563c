/*
 * Answers queryInventoryWithoutSkus: on success it reports every sku the inventory lists as owned,
 * together with its purchase; on failure it reports -4 with the BillingError.
 */
package com.zallarix.e;

import com.zallarix.e.billing.BillingError;
import com.zallarix.e.billing.Inventory;
import com.zallarix.e.billing.Purchase;
import com.zallarix.e.billing.QueryInventoryListener;

import java.util.ArrayList;

class QueryAllWithoutSkusHandler implements QueryInventoryListener {
	final PayHelper payHelper;
	private final QueryListener listener;

	QueryAllWithoutSkusHandler(PayHelper payHelper, QueryListener listener) {
		this.payHelper = payHelper;
		this.listener = listener;
	}

	@Override
	public void onQueryAllFinished(BillingError result, Inventory inventory) {
		payHelper.log("queryAllWithoutSkus finished: " + result);

		if (!result.isFailure()) {
			ArrayList<String> obtainedSkus = new ArrayList<String>();
			// The owned skus are copied into an ArrayList, the type QueryListener takes, and
			// purchases are built in that same order so both lists match by index.
			obtainedSkus.addAll(inventory.getAllOwnedSkus());
			ArrayList<Purchase> purchases = new ArrayList<Purchase>();
			for (String sku : obtainedSkus) {
				purchases.add(inventory.getPurchase(sku));
			}

			listener.onQueryFinished(obtainedSkus, purchases);
			return;
		}

		payHelper.log("queryAllWithoutSkus fail");
		listener.onQueryFailed(-4, result);

	}

}
