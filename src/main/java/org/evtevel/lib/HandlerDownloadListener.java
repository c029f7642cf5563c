package org.evtevel.lib;

import android.os.Message;
import android.webkit.DownloadListener;

/**
 * A download started in the embedded web view goes back to the handler, which opens its URL in
 * an outside browser (message code 4).
 */
class HandlerDownloadListener implements DownloadListener {
    final Cocos2dxHandler handler;

    HandlerDownloadListener(Cocos2dxHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        // Only the URL goes to the handler. The user agent, disposition, MIME type and length are
        // dropped.
        Message msg = new Message();
        msg.what = 4;
        msg.obj = url;
        this.handler.sendMessage(msg);
    }
}
