package com.evtevel.extend;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the full-screen browser's links inside its own WebView.
 */
class BrowserWebViewClient extends WebViewClient {
	final DYWebBrowserActivity owner;

	BrowserWebViewClient(DYWebBrowserActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		// Returning false leaves the load to this WebView instead of an outside app.
		return false;
	}
}
