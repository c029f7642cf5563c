/*
 * Serves a WebView's JavaScript alert and confirm calls with native dialogs owned by the handler's
 * activity, titled with a short form of the page address. Alerts whose text starts with
 * android-file do not show a dialog and start a file chooser on the activity instead. Each dialog
 * is built non-cancelable, so the page's pending call is settled only through one of the button
 * listeners.
 */
package org.evtevel.lib;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.evtevel.extend.ActivityResultHandler;

import java.net.URL;

/**
 * 辅助WebView处理JavaScript的对话框
 */
class BrowserChromeClient
        extends WebChromeClient {
    final Cocos2dxHandler handler;

    BrowserChromeClient(Cocos2dxHandler handler) {
        this.handler = handler;
    }

    /**
     * Keeps only the scheme and host when the URL has a host, so any path or query is dropped; a
     * host-less file: URL becomes its path; if parsing fails or neither case applies, the input is
     * returned unchanged.
     */
    private String simplifyUrl(String url) {
        try {
            URL parsedUrl = new URL(url);
            String host = parsedUrl.getHost();

            if ((host != null) && (!TextUtils.isEmpty(host))) {
                url = parsedUrl.getProtocol() + "://" + host;
            } else if (url.startsWith("file:")) {
                String file = parsedUrl.getFile();
                if (file != null && !TextUtils.isEmpty(file)) {
                    url = file;
                }
            }
        } catch (Exception ex) {
            // empty,没有关系
        }

        return url;
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        if (message.startsWith("android-file")) {
            String file = message.substring(message.indexOf(";") + 1);
            // A new chooser replaces any earlier one on the activity, and result.confirm() then
            // releases the page's alert at once, since no dialog is shown for it.
            this.handler.activityRef.get().fileChooser = new ActivityResultHandler(this.handler.activityRef.get(), view);
            this.handler.activityRef.get().fileChooser.chooseFile(file);
            result.confirm();
        } else {
            String title = simplifyUrl(url);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.handler.activityRef.get());
            builder.setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new JsPositiveClickListener(this, result))
                    .setCancelable(false).create().show();
        }
        // Returning true tells the WebView that this client handles the dialog, so the default one
        // is not shown.
        return true;
    }

    /**
     * 确认对话框，点是或否，应用程序能得到相应的结果
     */
    public boolean onJsConfirm(WebView view, String pUrl, String pMessage, JsResult pResult) {
        String title = simplifyUrl(pUrl);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.handler.activityRef.get());
        builder.setTitle(title).setMessage(pMessage)
                .setPositiveButton(android.R.string.ok, new JsConfirmClickListener(this, pResult))
                .setNegativeButton(android.R.string.cancel, new JsNegativeClickListener(this, pResult))
                .setCancelable(false).create().show();
        return true;
    }
}
