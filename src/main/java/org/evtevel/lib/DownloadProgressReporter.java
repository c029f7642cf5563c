/*
 * Holds one progress value so nativeDownloadOnProgress receives it from whichever thread later
 * runs this task.
 */
package org.evtevel.lib;

final class DownloadProgressReporter implements Runnable {

    final float progress;

    DownloadProgressReporter(float progress) {
        this.progress = progress;
    }

    @Override
    public void run() {
        Cocos2dxHelper.nativeDownloadOnProgress(this.progress);
    }

}
