/*
 * Each handler keeps the page's JsResult open until the user answers a dialog that can't be
 * cancelled. The dialog's listeners get this client and the result.
 */
package com.evtevel.extend;

import android.app.AlertDialog;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The full-screen browser's WebChromeClient: answers the page's alert and confirm with dialogs, shows
 * the page title, and opens the file chooser for an "android-file;<upload url>" alert.
 */
class BrowserChromeClient extends WebChromeClient {
	final DYWebBrowserActivity owner;

	BrowserChromeClient(DYWebBrowserActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		// The upload URL is everything after the first semicolon. With no semicolon, indexOf gives
		// -1 and substring(0) keeps the whole message.
		if (message.startsWith("android-file")) {
			// The new handler replaces the owner's earlier one, so the owner hands the chooser's
			// result to the latest chooser only.
			owner.resultHandler = new ActivityResultHandler(owner, view);
			owner.resultHandler.chooseFile(message.substring(message.indexOf(";") + 1));
			// The alert is confirmed at once, so the page goes on running while the chooser is
			// open.
			result.confirm();
		} else {
			new AlertDialog.Builder(owner).setTitle(JsChromeClient.simplifyUrl(url))
					.setMessage(message).setPositiveButton(android.R.string.ok,
							new JsAlertOkListener(this, result))
					.setCancelable(false).create().show();
		}
		// Returning true tells the WebView that this client shows the dialog itself.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		new AlertDialog.Builder(owner).setTitle(JsChromeClient.simplifyUrl(url)).setMessage(message)
				.setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result))
				.setNegativeButton(android.R.string.cancel, new JsConfirmCancelListener(this, result))
				.setCancelable(false).create().show();
		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		owner.title.setText(title);
		super.onReceivedTitle(view, title);
	}
}
