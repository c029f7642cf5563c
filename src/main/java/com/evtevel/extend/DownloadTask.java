/*
 * Downloads each URL in turn into dirPath. Each download goes into a ".tf" file and, in resume
 * mode, a ".td" record of the byte offset lets an interrupted download continue with an HTTP Range
 * request. The first failed file stops the run. Progress and the final result go as Messages to
 * the service's handler (what 0 progress, 1 success, 2 failure, 3 cancel) and as callbacks into
 * the engine. DYDownloadService.running is true for the whole run.
 */
package com.evtevel.extend;

import android.os.Bundle;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;

/**
 * 下载任务和下载线程, 实现了断点续传
 */
class DownloadTask implements Runnable {

	/**
	 * 下载的URL集合
	 */
    final String [] urls;

    /**
	 * 保存文件的目录
	 */
    final String dirPath;

    /**
	 * 下载进度通知的标题
	 */
    final String progressText;

    /**
     * 通知图标的资源ID
     */
    final int iconRes;

    /**
     * 保存的文件名, 为空时取URL最后一个'/'之后的部分
     */
    final String [] fileNames;

    /**
     * 下载成功通知的标题与内容
     */
    final String successTitle, successMsg;

    /**
     * 断点续传标志
     */
    final boolean resume;

    /**
     * 下载失败的标题与内容
     */
    final String failedTitle, failedMsg;

    /**
     * Owner whose handler receives the notification messages.
     */
    final DYDownloadService service;

	/*
	構造器
	*/
    DownloadTask(DYDownloadService service, String[] urls, String progressText, int iconRes, String[] fileNames, String dirPath, boolean resume,
                 String successTitle, String successMsg, String failedTitle, String failedMsg) {
        this.service = service;
    	this.urls = urls;
        this.progressText = progressText;
        this.iconRes = iconRes;
        this.fileNames = fileNames;
        this.dirPath = dirPath;
        this.resume = resume;
        this.successTitle = successTitle;
        this.successMsg = successMsg;
        this.failedTitle = failedTitle;
        this.failedMsg = failedMsg;
    }

    /**
     * 依次下载所有文件
     */
    public void run() {
        DYDownloadService.running = true;
        final int size = urls.length;
        // 报告进度的次数, 超过文件数时发送一次通知
        int cnt = 0;

        //安卓严格模式
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build();
        // The policy applies only to this worker thread, and penaltyLog means disk and network
        // access is logged, not blocked.
        StrictMode.setThreadPolicy(policy);

        // 下载进度
        float progress = 0.0f;

        // 进度参数初始化
        Message msg = new Message();
        msg.what = 0;
        Bundle data = new Bundle();
        data.putFloat("progress_num", 0.0f);
        data.putString("progress_text", progressText);
        data.putInt("icon_num", iconRes);
        msg.setData(data);
        // Sending 0% first makes the notification appear before any bytes arrive.
        this.service.handler.sendMessage(msg);

        int fileCount = 0;
        boolean succeeded;

        // 循环单线程下载
        forLoop: while(fileCount < size) {
            long lastLen = 0;
            succeeded = true;
            RandomAccessFile oSavedFile = null;
            InputStream is = null;
            String fileName = fileNames[fileCount];
            if(fileName.equals("")) fileName = urls[fileCount].substring(urls[fileCount].lastIndexOf("/") + 1); // 以"/" 截取URL最后的文件名
            String finalFilePath = this.dirPath + fileName; // 文件的最终保存路径
            // The record is finalFilePath + ".td" and the partial data is finalFilePath + ".tf".
            String finalFileInfo = finalFilePath;// 下载记录文件(.td)的路径前缀

            // 从记录文件里读上次下载的报告，获取上次curLen参数
            String readStr;
            if(resume) {
                readStr = DYUtility.readFileToString(finalFileInfo+".td");
                if(readStr.length() > 0) {
                    // The record holds "curLen=N"; the text after the marker is parsed, and if it
                    // does not parse, lastLen stays 0 and the file starts over.
                    String curLens = readStr.substring(readStr.indexOf("curLen=") + "curLen=".length());
                    try {
                        lastLen = Integer.parseInt(curLens);
                    } catch (NumberFormatException e) {
                        //pass
                    }
                }
            }
            File temp = new File(finalFilePath+".tf");
            // Without a usable offset, the stale partial file is removed so writing starts from an
            // empty file.
            if(lastLen <= 0 && temp.exists())
                temp.delete();// 删除无效的缓存文件

            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[fileCount]).openConnection();
                connection.setConnectTimeout(10000); //设置网络连接超时的时间
                connection.setRequestMethod("GET"); //设置请求方式
                // Asking for an uncompressed body makes the reported length and the offsets match
                // the bytes written to disk.
                connection.setRequestProperty("Accept-Encoding","identity");
    			// The server is asked only for the bytes from lastLen on, so the response length
    			// is the remainder.
    			if(lastLen > 0) connection.setRequestProperty("Range","bytes=" + lastLen +"-");
                
    			// 获取剩余的文件大小
                long responseLen = connection.getContentLength();
                // With 4000 bytes saved and 6000 remaining, contentLen is 10000. If the length is
                // unknown (-1) and nothing is saved, contentLen is -1, the read loop never runs
                // and the file counts as failed.
                long contentLen = responseLen + lastLen; // 临时文件容量加上本次下载文件容量才是完整的容量

				// In "rwd" mode each write reaches storage before the call returns, so the offset
				// recorded later in the .td file refers to bytes already stored.
				oSavedFile = new RandomAccessFile(finalFilePath+".tf", "rwd");//创建待写入的文件对象
				// The file is sized to its full length up front, and writing continues right after
				// the bytes already saved.
				if(contentLen > 0)oSavedFile.setLength(contentLen);
				if(lastLen > 0) oSavedFile.seek(lastLen);

                is =connection.getInputStream(); //获取附件的内容
                int len =0;
                byte [] bytes =new byte[65536];
                // 自上次报告以来下载的字节数
                int delta = 0;
                // A report needs at least contentLen/1000 bytes and more than 10240 bytes since
                // the last one: for a 50,000,000-byte file that is every 50,000 bytes, and for a
                // 1,000,000-byte file the 10240 floor applies.
                int delta1 = 0;
                // Reading stops at end of stream or once contentLen bytes are in.
                while(lastLen < contentLen && (len =is.read(bytes)) != -1){
                    oSavedFile.write(bytes, 0, len); //把网络数据读取出来，写入本地文件
                    lastLen += len;
                    delta += len;
                    delta1 += len;
    				// True once lastLen is within 512 bytes of responseLen, which forces a report
    				// near the end.
    				boolean endDownLoad = lastLen >= responseLen-512? true:false;

                    // 接近结尾, 或累计下载足够字节后才报告进度
                    if(endDownLoad || (delta >= contentLen/1000 && delta1 > 1024*10)) {
                        // 当前下载进度占所有资源下载进度的比例
                        progress = (1.0f*lastLen/contentLen +fileCount)/size;
                        // Overall progress counts finished files as whole units: with 2 files, on
                        // the second at 500 of 1000 bytes, it is (0.5 + 1) / 2 = 0.75.
                        boolean updateBar = endDownLoad;
                        // A notification goes out on every (size+1)-th report; with 2 files, every
                        // third report.
                        if(++cnt > size) {
                            msg = new Message();
                            msg.what = 0;
                            data = new Bundle();
                            data.putFloat("progress_num", progress);
                            data.putString("progress_text", progressText);
                            data.putInt("icon_num", iconRes);
                            msg.setData(data);
                            this.service.handler.sendMessage(msg);
                            cnt = 0;
                            updateBar = true;
                        }

                        // The engine's bar updates only when a notification was sent or near the
                        // end, and only while the activity is in the foreground.
                        if(updateBar && Cocos2dxActivity.sIsForeground) Cocos2dxHelper.downloadOnProgress(progress);
                        if(resume) {
                        	String curLens= "0";
                        	try {
                        		curLens = String.valueOf(lastLen);
                            }
                            catch(Exception e){
                                // NOP
                            }
                        	// The record is overwritten after each report, so a resume repeats at
                        	// most the bytes read since the last report.
                        	DYUtility.writeStringToFile(finalFileInfo+".td", "curLen="+curLens);
                        }
                        delta = 0;
                        delta1 = 0;
                    }
                }
                
                // 下载流程结束
                if(lastLen != contentLen) {
                	// A mismatch means the stream ended before contentLen bytes arrived.
                	succeeded = false;
					Cocos2dxHelper.LogToEngine("DY:download failed! downloadedSize:"+lastLen +" contentLen:"+contentLen);
                }
            } catch (Exception e) {
                e.printStackTrace();
				// Any exception, including a failed connect or a bad URL, marks this file failed.
				succeeded = false;
				Cocos2dxHelper.LogToEngine("DY:download error:"+e.toString());
            }
            // Both streams are closed in either outcome, before the .tf file is renamed.
            try{if(is != null) is.close();} catch(IOException e) {e.printStackTrace();}
            try{if(oSavedFile != null) oSavedFile.close();} catch(IOException e) {e.printStackTrace();}
            // Breaking here leaves fileCount below size, which selects the failure notification
            // below.
            if(!succeeded) {
            	Cocos2dxHelper.downloadFailOneCallback(fileName);
            	break forLoop;
            } else {
            	// The .tf file is renamed in both modes; only resume mode has a .td record to remove.
            	File f = new File(finalFilePath+".tf");
            	if(f.exists()) {
            		f.renameTo(new File(finalFilePath));
            	}
            	if(resume) {
            		f = new File(finalFilePath+".td");
            		if(f.exists()) {
            			f.delete();
            		}
            	}
				Cocos2dxHelper.downloadSuccessOneCallback(fileName);
            	Log.d("System.out", "download result="+fileName+","+urls[fileCount]+","+succeeded);
            }
            ++fileCount;
        }
        // Called whether or not every file succeeded.
        Cocos2dxHelper.downloadAllFinishCallback();

		// 应用在前台时直接取消通知
        if(Cocos2dxActivity.sIsForeground) {
			// In the foreground the notification is cancelled instead of showing a result.
			msg = new Message();
			msg.what = 3;
			this.service.handler.sendMessage(msg);
        } else {
        	// fileCount reaches size only when no file failed.
        	if(fileCount == size) {
        		// success
            	msg = new Message();
                msg.what = 1;
            	data = new Bundle();
            	data.putString("success_title", successTitle);
            	data.putString("success_msg", successMsg);
            	msg.setData(data);
                this.service.handler.sendMessage(msg);
            } else { 
                // 下载失败
            	msg = new Message();
                msg.what = 2;
                data = new Bundle();
                data.putString("failed_title", failedTitle);
                data.putString("failed_msg", failedMsg);
                msg.setData(data);
                this.service.handler.sendMessage(msg);
            }
        } 
        DYDownloadService.running = false;
    }
}
