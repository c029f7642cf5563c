/*
 * Turns download progress callbacks into a percentage passed to the HTTP engine's native
 * onDownload, keyed by the thread's local path.
 */
package com.zallarix.speech;

import com.evtevel.extend.IntPairFilter;

class DownloadProgressListener implements IntPairFilter {
    final DownloadThread downloadThread;

    DownloadProgressListener(DownloadThread thread) {
        this.downloadThread = thread;
    }

    @Override
    public boolean matches(final int current, final int total) {
        // The scale is 0 to 100, so 512 of 2048 gives 25.
        SimpleSpeechHttpEngineJava.getInstance().onDownload( downloadThread.localPath,(int) (current*100.0/total));
        return true;
    }
}
