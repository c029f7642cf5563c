package org.evtevel.lib;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Consumes the back key so the dialog's default handling of it does not run; all other keys pass
 * through.
 */
class BackKeyDismissListener
        implements DialogInterface.OnKeyListener {
    final Cocos2dxHandler handler;

    BackKeyDismissListener(Cocos2dxHandler handler) {
        this.handler = handler;
    }

    public boolean onKey(DialogInterface dialog, int pKeyCode, KeyEvent event) {
        return pKeyCode == KeyEvent.KEYCODE_BACK;
    }
}
