/*
 * Callback pair: onSuccess receives the response as a JSON string and onError receives the
 * exception.
 */
package com.evtevel.extend;

public interface ResultListener {
	void onSuccess(String responseAsJsonString);

	void onError(Exception exception);
}
