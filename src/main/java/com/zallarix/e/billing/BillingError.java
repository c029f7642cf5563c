package com.zallarix.e.billing;

/**
 * The result of a billing operation: a Google Play billing response code (0 is success) or one of
 * BillingHelper's own negative codes, and a message.
 */
public class BillingError {
	int response;
	String message;

	public BillingError(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Only 0 counts as success: every nonzero store code and every negative helper code is a
	 * failure.
	 */
	public boolean isSuccess() {
		return response == BillingHelper.RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "BillingError: " + message + " (response: " + response + ")";
	}
}
