/*
 * Starts background upload and download threads for speech files and exposes the native callbacks
 * that those threads report to. The static entry points forward to a lazily created singleton.
 * Each call returns at once, and results arrive later through onUpload and onDownload, carrying
 * the file path and either a progress percentage or an error code.
 */
package com.zallarix.speech;

import android.util.Log;

import org.evtevel.lib.Cocos2dxHelper;

public class SimpleSpeechHttpEngineJava {
    /**
     * Upload error codes count down from Upload_BaseError at -1000: Upload_Error is -1001 and
     * Upload_FileExistError is -1007.
     */
    public static int Upload_NoError = 0;
    public static int Upload_BaseError = -1000;
    public static int Upload_Error = Upload_BaseError - 1;
    public static int Upload_AccessError = Upload_BaseError - 2;
    public static int Upload_IsDirError = Upload_BaseError - 3;
    public static int Upload_OpenError = Upload_BaseError - 4;
    public static int Upload_SmallError = Upload_BaseError - 5;
    public static int Upload_UrlSmallError = Upload_BaseError - 6;
    public static int Upload_FileExistError = Upload_BaseError - 7;
    public static int Download_NoError = 0;
    public static int Download_Error = -1;

    public static int static_upload(String filename, String url, int timeout){
        return getInstance().upload(filename,url,timeout);
    }
    public static int static_download(String filename, String url, int timeout){
        return getInstance().download(filename,url,timeout);
    }
    public native void onUpload(String filename, int error, String reply);
    public native void onDownload(String filename, int size);

    static String TAG = "SimpleSpeechEngineHttpJava";
    static SimpleSpeechHttpEngineJava instance = null;

    public static synchronized SimpleSpeechHttpEngineJava getInstance() {
        if (instance == null) {
            instance = new SimpleSpeechHttpEngineJava();
        }
        return instance;
    }

    public int upload(String filename, String url, int timeout) {
        Log.d(TAG, "upload " + filename + ","+url);
        Cocos2dxHelper.LogToEngine(TAG+" upload " + filename + ","+url);
        int err = 0;

        // Only an empty filename or an empty URL is rejected here, and they are checked in that
        // order, so both empty gives Upload_SmallError, -1005. A return of 0 means the thread
        // started, not that the upload succeeded.
        if (filename.length() <= 0) {
            err = Upload_SmallError;
        } else if (url.length() <= 0) {
            err = Upload_UrlSmallError;
        } else {
            Thread uploadThread = new UploadThread(this,filename,url,timeout);
            Cocos2dxHelper.LogToEngine(TAG+" upload start!");
            uploadThread.start();
            Cocos2dxHelper.LogToEngine(TAG+" upload start end!");
        }

        return err;
    }
    /**
     * Checks no arguments and returns 0, so failures appear only later through onDownload.
     */
    public int download(String filename, String url, int timeout) {
        Log.d(TAG, "download " + filename + ","+url);
        {
            Cocos2dxHelper.LogToEngine(TAG+" download " + filename + ","+url);
            // DownloadThread takes the URL before the local path, which is the reverse of this
            // method's parameter order.
            Thread downloadThread = new DownloadThread(this,url,filename,timeout);
            Cocos2dxHelper.LogToEngine(TAG+" download start!");
            downloadThread.start();
            Cocos2dxHelper.LogToEngine(TAG+" download start end!");
        }

        return 0;
    }

}
