/*
 * Sends the download link out of the WebView to whichever app opens the URL.
 */
package com.evtevel.extend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a page's download link to the outside browser.
 */
public class WebDownloadListener implements DownloadListener {
	final Context context;

	public WebDownloadListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// Only the URL is passed on; the user agent, disposition, MIME type and length are not
		// used.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
