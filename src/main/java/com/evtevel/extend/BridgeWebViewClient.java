/*
 * WebView client that installs BridgeHandler for JavaScript messages. It exposes itself through
 * the static instance field and the callbacks map, so that static calls from the engine can reach
 * it. callJs and deliverCallback do not touch the web view directly: they post a CallJsTask or a
 * DeliverCallbackTask through PluginWrapper.post. Page loads are reported to the engine through
 * nativeOnPageFinishedCallback. The first error during a load is held in pendingError until the
 * page with the same URL finishes.
 */
package com.evtevel.extend;

import android.graphics.Bitmap;
import android.util.SparseArray;
import android.webkit.WebView;

import com.zallarix.lib.showlargeimage.WVJBWebViewClient;
import com.zallarix.lib.showlargeimage.WVJBWebViewClient.WVJBResponseCallback;
import com.zallarix.plugin.PluginWrapper;

import org.evtevel.lib.Cocos2dxHelper;

public class BridgeWebViewClient extends WVJBWebViewClient {
	/**
	 * The most recently constructed client; CallJsTask calls JavaScript handlers through it.
	 */
	public static BridgeWebViewClient instance = null;
	/**
	 * Keyed by callback id. Each construction replaces it with an empty map, so callbacks stored
	 * by an earlier client are lost.
	 */
	static SparseArray<WVJBResponseCallback> callbacks = null;
	public static int callbackId = 0;
	PendingError pendingError = null;
	boolean pageLoaded = false;

	public BridgeWebViewClient(WebView webView) {
		super(webView, new BridgeHandler());
		enableLogging();
		instance = this;
		callbacks = new SparseArray<WVJBResponseCallback>();
	}

	public static void callJs(String handlerName, String data) {
		PluginWrapper.post(new CallJsTask(handlerName, data));
	}

	public static void deliverCallback(int id, String data) {
		PluginWrapper.post(new DeliverCallbackTask(id, data));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return super.shouldOverrideUrlLoading(view, url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// Both are reset for each load, so an error from the previous page is not reported for
		// this one.
		pageLoaded = false;
		pendingError = null;
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		pageLoaded = true;

		// Failure is reported only when the held error's URL equals the finished URL. Otherwise
		// success is reported, and the unmatched error stays until the next onPageStarted clears
		// it.
		if (pendingError != null && pendingError.failingUrl.equals(url)) {
			Cocos2dxHelper.nativeOnPageFinishedCallback(
					false,
					pendingError.errorCode, pendingError.description);
			pendingError = null;
		} else {
			Cocos2dxHelper.nativeOnPageFinishedCallback(
					true, 0, "Success");
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Only the first error of a load is kept.
		if (pendingError != null) {
			return;
		}

		// Errors that arrive after the page has finished are not recorded.
		if (!pageLoaded) {
			pendingError = new PendingError(this, failingUrl, errorCode,
					description);
		}
	}
}
