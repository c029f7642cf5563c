/*
 * Stops the shared screen recorder if one has been created; otherwise it does nothing.
 */
package org.evtevel.lib;

final class ScreenRecordStopper implements Runnable {
    @Override
    public void run() {
        if (Cocos2dxHelper.mScreenRecorder != null) {
            Cocos2dxHelper.mScreenRecorder.stopRecording();
        }
    }
}
