/*
 * Click listener that does nothing, so tapping the alert's Ok button only closes the dialog as a
 * normal dialog button does.
 */
package org.evtevel.lib;

import android.content.DialogInterface;

class AlertNoOpListener
        implements DialogInterface.OnClickListener {
    final Cocos2dxHandler handler;

    AlertNoOpListener(Cocos2dxHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
    }
}
