/*
 * When the alert dialog's OK button is tapped, releases the page's pending alert() call, so the
 * script continues past it.
 */
package org.evtevel.lib;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsPositiveClickListener
        implements DialogInterface.OnClickListener {
    final BrowserChromeClient chromeClient;
    final JsResult result;

    JsPositiveClickListener(BrowserChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int pWhich) {
        this.result.confirm();
    }
}
