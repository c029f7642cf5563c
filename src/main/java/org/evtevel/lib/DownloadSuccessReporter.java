/*
 * Holds one downloaded file name so nativeDownloadSuccessOne receives it from whichever thread
 * runs this task.
 */
package org.evtevel.lib;

final class DownloadSuccessReporter implements Runnable {

    final String fileName;

    DownloadSuccessReporter(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void run() {
        Cocos2dxHelper.nativeDownloadSuccessOne(this.fileName);
    }

}
