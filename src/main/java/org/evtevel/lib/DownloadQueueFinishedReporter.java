/*
 * Calls nativeAllDownloadQueueFinished from whichever thread runs this task.
 */
package org.evtevel.lib;

final class DownloadQueueFinishedReporter implements Runnable {

    @Override
    public void run() {
        Cocos2dxHelper.nativeAllDownloadQueueFinished();
    }

}
