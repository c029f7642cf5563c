package com.zallarix.e.billing;

/**
 * Represents an exception in the billing client library.
 */
public class PayException extends Exception {
	/**
	 * Every constructor goes through the BillingError one, so result is set and the message comes
	 * from it.
	 */
	BillingError result;

	public PayException(BillingError r) {
		this(r, null);
	}

	public PayException(int response, String message) {
		this(new BillingError(response, message));
	}

	/**
	 * The cause may be null, as the single-argument constructor passes.
	 */
	public PayException(BillingError r, Exception cause) {
		super(r.getMessage(), cause);
		result = r;
	}

	public PayException(int response, String message, Exception cause) {
		this(new BillingError(response, message), cause);
	}

	/** Returns the BillingError (if applicable) */
	public BillingError getResult() {
		return result;
	}
}
