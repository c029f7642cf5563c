/*
 * Carries the tapped item index onto the GL thread and reports it there to the native alert-view
 * callback.
 */
package org.evtevel.lib;

class AlertItemClickRunnable
        implements Runnable {
    final int which;
    final AlertItemClickListener itemClick;

    AlertItemClickRunnable(AlertItemClickListener itemClick, int which) {
        this.itemClick = itemClick;
        this.which = which;
    }

    public void run() {
        Cocos2dxHelper.nativeAlertViewOnClick(this.which);
    }
}
