/*
 * Lists the activity operations the library asks its host for: web views and URLs, dialogs and
 * alerts, settings screens, asset readiness and an identifier request. runOnGLThread is the hop
 * VideoSizeForwarder uses to move work onto the GL thread.
 */
package org.evtevel.lib;

public interface GameActivityCallback {

    void changeWebViewRect(float x, float y, float width, float height);

    /**
     * Takes a Runnable to run on the GL thread rather than on the caller's thread.
     */
    void runOnGLThread(Runnable r);

    void openUrl(String url);

    void openWebView(String url, float x, float y, float width,
            float height, int color, boolean useCache);

    void openUrlInApp(String url, float width, float height,
            boolean navBarOn, boolean toolBarOn, int origFPS,
            boolean fullScreen, boolean hideCloseBtn, boolean useCache);

    void showDialog(String title, String message, boolean exitOnOk);

    void showAlertView(String title, String message,
            String[] items, boolean cancelable);

    void onAssetsReady(String targetFolder, String[] fileNames);

    void openSetting(int settingIndex);

    void closeWebView();

    void getZallarixUniqueIdentifier();

}
