/*
 * When the confirm dialog's OK button is tapped, settles the page's pending confirm() call as
 * accepted, so the call returns true.
 */
package org.evtevel.lib;

import android.content.DialogInterface;
import android.webkit.JsResult;

class JsConfirmClickListener
        implements DialogInterface.OnClickListener {
    final BrowserChromeClient chromeClient;
    final JsResult result;

    JsConfirmClickListener(BrowserChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    public void onClick(DialogInterface dialog, int pWhich) {
        this.result.confirm();
    }
}
