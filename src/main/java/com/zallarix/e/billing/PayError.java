/*
 * Plain checked exception with an optional message and no further state.
 */
package com.zallarix.e.billing;

public class PayError extends Exception {
	public PayError() {
		super();
	}

	public PayError(String message) {
		super(message);
	}
}
