/*
 * Starts screen recording through one shared ScreenRecorder kept on Cocos2dxHelper, which is
 * created on first use. File path, quality, scale, audio flag and target size are captured at
 * construction and passed on when the task runs.
 */
package org.evtevel.lib;

final class ScreenRecordStarter implements Runnable {

    final String filePath;
    final int quality;
    final float scale;
    final boolean recordAudio;
    final float width;
    final float height;

    ScreenRecordStarter(String path, int quality, float scale, boolean recordAudio, float width, float height) {
        this.filePath = path;
        this.quality = quality;
        this.scale = scale;
        this.recordAudio = recordAudio;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        // Created only once, so later starts and ScreenRecordStopper act on the same recorder.
        if (Cocos2dxHelper.mScreenRecorder == null) {
            Cocos2dxHelper.mScreenRecorder = new ScreenRecorder(
                    Cocos2dxHelper.activity);
        }
        // width and height are cut down to whole ints, e.g. 719.9 becomes 719.
        Cocos2dxHelper.mScreenRecorder.startRecording(filePath, this.quality, scale, recordAudio, (int) width, (int) height);
    }
}
