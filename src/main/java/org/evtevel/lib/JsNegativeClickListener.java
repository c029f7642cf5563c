/*
 * When the confirm dialog's Cancel button is tapped, settles the page's pending confirm() call as
 * declined, so the call returns false.
 */
package org.evtevel.lib;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsNegativeClickListener
        implements DialogInterface.OnClickListener {
    final BrowserChromeClient chromeClient;
    final JsResult result;

    JsNegativeClickListener(BrowserChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int pWhich) {
        this.result.cancel();
    }
}
