/*
 * Chrome client for WebBrowserDialog's WebView. It shows JavaScript alert and confirm as native
 * dialogs titled with a shortened page URL, turns alerts that start with "android-file" into
 * file-chooser requests, and copies the page title into the owner's titleView. The dialogs cannot
 * be cancelled, so the page waits until a button is pressed.
 */
package com.evtevel.extend;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.net.URL;

class JsChromeClient extends WebChromeClient {
	final WebBrowserDialog owner;

	public JsChromeClient(WebBrowserDialog owner) {
		super();
		this.owner = owner;
	}

	static String simplifyUrl(String url) {
		try {
			URL parsed = new URL(url);
			final String host = parsed.getHost();

			if (host != null && !TextUtils.isEmpty(host)) {
				url = parsed.getProtocol() + "://" + host;
			} else if (url.startsWith("file:")) {
				final String path = parsed.getFile();
				if (path != null && !TextUtils.isEmpty(path)) {
					url = path;
				}
			}
		} catch (Exception e) {
		}

		return url;
	}

	@Override
	public boolean onJsAlert(WebView view, final String url, String message,
			final JsResult result) {
		// Text after the first ';' is passed to chooseFile; without a ';', indexOf returns -1 and
		// the whole message is passed. A new ActivityResultHandler is stored on the activity, and
		// the alert is confirmed at once.
		if (message.startsWith("android-file")) {
			String file = message.substring(message.indexOf(";") + 1);
			owner.activityRef.get().fileChooser = new ActivityResultHandler(
					owner.activityRef.get(), view);
			owner.activityRef.get().fileChooser.chooseFile(file);
			result.confirm();
		} else {
			final String sUrl = simplifyUrl(url);
			new AlertDialog.Builder(owner.activityRef.get()).setTitle(sUrl)
					.setMessage(message).setPositiveButton(android.R.string.ok,
							new JsAlertOkListener(this, result))
					.setCancelable(false).create().show();
		}

		// Returning true tells the WebView this client handled the alert, so the default dialog is
		// not shown.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, final String url, String message,
			final JsResult result) {
		final String sUrl = simplifyUrl(url);
		new AlertDialog.Builder(owner.activityRef.get()).setTitle(sUrl).setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new JsConfirmOkListener(this, result))
				.setNegativeButton(android.R.string.cancel,
						new JsConfirmCancelListener(this, result))
				.setCancelable(false).create().show();

		return true;
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		owner.titleView.setText(title);
		super.onReceivedTitle(view, title);
	}
}
