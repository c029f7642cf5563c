/*
 * WebViewClient for WebBrowserDialog that loads each requested URL in the same view itself and
 * returns false.
 */
package com.evtevel.extend;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class UrlLoadingWebViewClient extends WebViewClient {
	final WebBrowserDialog owner;

	UrlLoadingWebViewClient(WebBrowserDialog owner) {
		super();
		this.owner = owner;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return false;
	}
}
