/*
 * Receives the billing setup result, records it in payHelper.inited and forwards it to the
 * SetupListener.
 */
package com.zallarix.e;

import com.zallarix.e.billing.BillingError;
import com.zallarix.e.billing.SetupFinishedListener;

/**
 * 初始化Helper
 * 
 *
 */
class SetupFinishedHandler implements SetupFinishedListener {

	final PayHelper payHelper;
	private final SetupListener listener;

	/**
	 * @param payHelper
	 * @param listener
	 */
	SetupFinishedHandler(PayHelper payHelper, SetupListener listener) {
		this.payHelper = payHelper;
		this.listener = listener;
	}

	@Override
	public void onSetupFinished(BillingError result, int code, Object extra) {
		payHelper.log("Setup finished.");

		// After dispose the result is dropped and neither listener method runs.
		if (null == payHelper.billingHelper) {
			return;
		}

		if (!result.isSuccess()) {
			payHelper.inited = false;

			// The listener gets the code and extra supplied with the result, not the BillingError.
			listener.onSetupFailed(code, extra);
			return;
		}

		payHelper.inited = true;

		payHelper.log("Setup successful.");
		listener.onSetupSucceeded();
	}

}
