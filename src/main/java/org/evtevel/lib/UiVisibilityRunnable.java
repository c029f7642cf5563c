package org.evtevel.lib;

import android.view.View;

/**
 * Runs on the UI thread and shows or hides the layer of Android views over the GL view.
 */
class UiVisibilityRunnable implements Runnable {
    final Cocos2dxActivity activity;
    final boolean show;

    UiVisibilityRunnable(Cocos2dxActivity activity, boolean show) {
        this.activity = activity;
        this.show = show;
    }

    public void run() {
        this.activity.getRelativeLayout().setVisibility(this.show ? View.VISIBLE : View.INVISIBLE);
    }
}
