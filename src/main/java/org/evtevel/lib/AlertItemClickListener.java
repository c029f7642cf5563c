/*
 * Forwards a tapped list item's index from the items dialog to the GL thread, where
 * AlertItemClickRunnable hands it to native code.
 */
package org.evtevel.lib;

import android.content.DialogInterface;

class AlertItemClickListener
        implements DialogInterface.OnClickListener {
    final Cocos2dxHandler handler;

    AlertItemClickListener(Cocos2dxHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.handler.activityRef.get().runOnGLThread(new AlertItemClickRunnable(this, which));
    }
}
