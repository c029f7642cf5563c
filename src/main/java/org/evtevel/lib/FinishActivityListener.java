/*
 * Ok-button listener for the exit dialog: when tapped, it finishes the handler's activity, read
 * through the handler's weak reference.
 */
package org.evtevel.lib;

import android.content.DialogInterface;

class FinishActivityListener
        implements DialogInterface.OnClickListener {
    final Cocos2dxHandler handler;

    FinishActivityListener(Cocos2dxHandler handler) {
        this.handler = handler;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.handler.activityRef.get().finish();
    }
}
