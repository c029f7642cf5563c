/*
 * Holds one failed file name so nativeDownloadFailedOne can be called later, from whichever thread
 * runs this task.
 */
package org.evtevel.lib;

final class DownloadFailureReporter implements Runnable {

    final String fileName;

    DownloadFailureReporter(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void run() {
        Cocos2dxHelper.nativeDownloadFailedOne(this.fileName);
    }

}
