/*
 * Converts upload progress callbacks into a 0 to 100 percentage passed to the HTTP engine's native
 * onUpload with an empty reply, keyed by the thread's file path.
 */
package com.zallarix.speech;

import com.evtevel.extend.IntPairFilter;

class UploadProgressListener implements IntPairFilter {
    final UploadThread uploadThread;

    UploadProgressListener(UploadThread thread) {
        this.uploadThread = thread;
    }

    @Override
    public boolean matches(final int current, final int total) {
        SimpleSpeechHttpEngineJava.getInstance().onUpload( uploadThread.filePath,(int) (current*100.0/total),"");
        return true;
    }
}
