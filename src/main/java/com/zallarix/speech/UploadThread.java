/*
 * Runs one resumable upload on its own thread and turns the client's reply string into a single
 * final onUpload callback. A reply that starts with "0," is success: it reports 100 and passes the
 * text after the comma as the reply. A null or empty reply gives Upload_BaseError, and anything
 * else is parsed into a negative error code with an empty reply.
 */
package com.zallarix.speech;

import android.util.Log;

import com.evtevel.extend.CCHttpClient;
import com.evtevel.extend.UploadInfo;

import org.evtevel.lib.Cocos2dxHelper;

class UploadThread extends Thread {
    final String filePath;
    final String url;
    final int timeout;
    final SimpleSpeechHttpEngineJava owner;

    UploadThread(SimpleSpeechHttpEngineJava engine, String filePath, String url, int timeout) {
        owner = engine;
        this.filePath = filePath;
        this.url = url;
        this.timeout = timeout;
    }
    @Override
    public void run() {
        UploadInfo info = new UploadInfo(
            0,
            0,
            0,
            filePath, ActivityHolder.defaultPath
                );
        String result = CCHttpClient.uploadResumable(url,true,false,info, new UploadProgressListener(this), timeout);
        // Requiring length greater than 2 means a bare "0," is not success; split drops its
        // trailing empty part, which leaves one field, so it reports Upload_Error.
        if(result!=null && result.length()>2 && result.substring(0,2).equals("0,")){
            SimpleSpeechHttpEngineJava.getInstance().onUpload(filePath, 100, result.substring(2,result.length()));
        }
        else if(result==null||result.length()==0){
            SimpleSpeechHttpEngineJava.getInstance().onUpload(filePath, SimpleSpeechHttpEngineJava.Upload_BaseError, "");
        }
        else{
            // Upload_Error is kept whenever the reply has no second comma-separated field.
            int errorCode = SimpleSpeechHttpEngineJava.Upload_Error;
            String[] raw = result.split(",");
            if(raw!=null&&raw.length>1){
                // The leading field must be non-empty ASCII digits, and a minus sign fails the
                // test, so "-5,x" reports -789.
                boolean allDigits = raw[0].length()>=1;
                for(int i =0;i<raw[0].length();i++){
                    if(!(raw[0].charAt(i)>='0'&&'9'>=raw[0].charAt(i))){
                        allDigits = false;
                        break;
                    }
                }


                if(allDigits){
                    errorCode = -678;
                    try {
                        errorCode = Integer.valueOf(raw[0]);
                    }
                    catch (Exception e){
                        // keep -678 when the digits do not parse as an int
                    }
                }
                else{
                    errorCode = -789;
                }
                // Positive codes are negated so the reported code is never positive: "404,x"
                // reports -404, and "00,x" parses to 0, which becomes Upload_BaseError.
                if(errorCode>0) errorCode = -errorCode;
                else if(errorCode==0) errorCode = SimpleSpeechHttpEngineJava.Upload_BaseError;
            }
            SimpleSpeechHttpEngineJava.getInstance().onUpload(filePath, errorCode, "");
        }
        Log.d(SimpleSpeechHttpEngineJava.TAG, "result string :"+(result!=null?result:""));
        Cocos2dxHelper.LogToEngine(SimpleSpeechHttpEngineJava.TAG+" result string :"+(result!=null?result:""));
    }
}
