package com.zallarix.e;

import com.zallarix.e.billing.BillingError;
import com.zallarix.e.billing.ConsumeMultiListener;
import com.zallarix.e.billing.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports one result per consumed purchase, keeping the caller's original sku and token lists.
 */
class ConsumeHandler implements ConsumeMultiListener {
	final PayHelper payHelper;
	private final ConsumeListener consumeListener;
	private final ArrayList skus;
	private final ArrayList tokens;

	ConsumeHandler(PayHelper payHelper, ConsumeListener consumeListener, ArrayList skus, ArrayList tokens) {
		this.payHelper = payHelper;
		this.consumeListener = consumeListener;
		this.skus = skus;
		this.tokens = tokens;
	}

	@Override
	public void onConsumeMultiFinished(List<Purchase> purchases, List<BillingError> results) {
		payHelper.log("consumeAsync finished");

		// Successful results and response 8 are reported as null
		ArrayList<BillingError> failures = new ArrayList<BillingError>();
		for (BillingError result : results) {
			// Response 8 counts as done, so its slot is null like a success; only other failures
			// keep their BillingError.
			if (!result.isSuccess() && result.getResponse() != 8) {
				failures.add(result);
				continue;
			}
			// Null marks a slot that needs no retry, keeping failures aligned with results by index.
			failures.add(null);
		}

		consumeListener.onConsumeFinished(skus, tokens, failures);

	}

}
