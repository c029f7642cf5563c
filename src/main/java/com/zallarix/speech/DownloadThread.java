/*
 * Runs one file download on its own thread and reports the outcome through the HTTP engine's
 * native onDownload callback, after progress percentages have arrived through the listener.
 */
package com.zallarix.speech;

import android.util.Log;

import com.evtevel.extend.CCHttpClient;

import org.evtevel.lib.Cocos2dxHelper;

class DownloadThread extends Thread {
    final String remoteUrl;
    final String localPath;
    final int timeout;
    final SimpleSpeechHttpEngineJava owner;

    DownloadThread(SimpleSpeechHttpEngineJava engine, String url, String path, int timeout) {
        owner = engine;
        this.remoteUrl = url;
        this.localPath = path;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        // Blocks this thread until the transfer ends; the listener reports progress while it runs.
        boolean result = CCHttpClient.downloadFile(remoteUrl,localPath, new DownloadProgressListener(this), timeout);
        // Success reports 100 as a final percentage, and failure reports Download_Error, -1,
        // against the same local path.
        if(result)
            SimpleSpeechHttpEngineJava.getInstance().onDownload(localPath, 100);
        else
            SimpleSpeechHttpEngineJava.getInstance().onDownload(localPath,  SimpleSpeechHttpEngineJava.Download_Error);
        Log.d(SimpleSpeechHttpEngineJava.TAG, "download result=" + localPath + ","+remoteUrl+","+result);
        Cocos2dxHelper.LogToEngine(SimpleSpeechHttpEngineJava.TAG+" download result=" + localPath + ","+remoteUrl+","+result);
    }
}
