package org.evtevel.lib;

/**
 * Operations the host activity provides to engine classes; VideoSizeForwarder, for one, posts work
 * through runOnGLThread.
 */
public interface GameActivityCallback {

    void setViewport(float left, float top, float right, float bottom);

    void runOnGLThread(Runnable r);

    void insertText(String text);

    void drawLabel(String text, float anchorX, float anchorY, float width,
            float height, int alignment, boolean centerY);

    void createTextField(String text, float anchorX, float anchorY,
            boolean echoMode, boolean fullscreen, int count,
            boolean centerTextVertical, boolean fitWidth, boolean fitHeight);

    void loadAudio(String filePath, String extension, boolean relativePath);

    void invokeJavaMethod(String methodName, String signature,
            String[] params, boolean hasReturn);

    void invokeJavaVoidMethod(String methodName, String[] params);

    void setScreenOrientation(int direction);

    void onPause2();

    void onResume2();

}
