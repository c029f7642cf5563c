/*
 * Gives the native side an opened URL and the app that sent it; when that call returns false, the
 * activity is marked not in the foreground and finished.
 */
package org.evtevel.lib;

class AppOpenUrlTask implements Runnable {
    final Cocos2dxActivity activity;
    final String url;
    final String sourceApp;

    AppOpenUrlTask(Cocos2dxActivity activity, String url, String sourceApp) {
        this.activity = activity;
        this.url = url;
        this.sourceApp = sourceApp;
    }

    @Override
    public void run() {
        if (!Cocos2dxHelper.nativeAppOpenUrlBySourceApp(this.url,
                this.sourceApp)) {
            // Cleared before finish(), so the flag already reads false while the activity shuts
            // down.
            Cocos2dxActivity.sIsForeground = false;

            this.activity.finish();
        }
    }
};
