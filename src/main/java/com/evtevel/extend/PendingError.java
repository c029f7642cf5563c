/*
 * Holds the URL, code and description of the first load error that BridgeWebViewClient records,
 * until onPageFinished for the same URL reports it to the engine.
 */
package com.evtevel.extend;

class PendingError {
	final BridgeWebViewClient bridge;
	public String failingUrl = "";
	public int errorCode = 0;
	public String description = "";

	public PendingError(BridgeWebViewClient bridge, String failingUrl,
			int errorCode, String description) {
		this.bridge = bridge;
		this.failingUrl = failingUrl;
		this.errorCode = errorCode;
		this.description = description;
	}
}
