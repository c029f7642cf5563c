/*
 * Once start() is called, runs Cocos2dxHelper.downloadByQueueInternal with the given URLs, save
 * path and file names on this new thread instead of the caller's.
 */
package org.evtevel.lib;

final class DownloadQueueThread extends Thread {
    final String[] urls;
    final String savePath;
    final String[] fileNames;

    DownloadQueueThread(String[] urls, String savePath, String[] fileNames) {
        this.urls = urls;
        this.savePath = savePath;
        this.fileNames = fileNames;
    }

    public void run() {
        Cocos2dxHelper.downloadByQueueInternal(this.urls, this.savePath, this.fileNames);
    }
}
