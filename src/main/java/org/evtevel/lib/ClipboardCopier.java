/*
 * Puts the given text on the system clipboard through the legacy android.text.ClipboardManager,
 * fetched from the helper's shared activity.
 */
package org.evtevel.lib;

import android.content.Context;
import android.text.ClipboardManager;

final class ClipboardCopier implements Runnable {

    final String text;

    ClipboardCopier(String text) {
        this.text = text;
    }

    @Override
    public void run() {
        ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(this.text);
    }
}
