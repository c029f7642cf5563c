package com.zallarix.e.billing;

/**
 * Called once BillingHelper.startSetup knows whether billing can be used. code is 0 on success, -1
 * for a RemoteException (extra is the exception), -2 when billing v3 is not supported (extra is the
 * BillingError), -3 when no billing service is installed.
 */
public interface SetupFinishedListener {
	/**
	 * For code -3 this runs before startSetup returns; otherwise it runs later, on the main
	 * thread.
	 */
	void onSetupFinished(BillingError result, int code, Object extra);
}
