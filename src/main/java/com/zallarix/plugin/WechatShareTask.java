/*
 * Sends a text, image or web-link message to WeChat for the chosen scene, built from string share
 * parameters. It first reports code 1 and stops if WeChat is missing, or if the scene is 1 and the
 * installed app's supported API level is below the threshold. Image and link shares may carry a
 * PNG thumbnail read from a file or an app asset. Once a message is sent, no result is reported
 * here; an unrecognised share type sends nothing and reports nothing.
 */
package com.zallarix.plugin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evtevel.extend.DYUtility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.evtevel.lib.Cocos2dxHelper;

class WechatShareTask implements Runnable{
    final ShareWechat shareWechat;

    WechatShareTask(ShareWechat shareWechat){
        this.shareWechat = shareWechat;
    }

    @Override
    public void run(){
        if (!ShareWechat.mWxApi.isWXAppInstalled()) {
            ShareWechat.shareResult(1, "Not installed");
            return;
        }

        // 判断 api 是否支持分享到朋友圈
        int wxSdkVersion = ShareWechat.mWxApi.getWXAppSupportAPI();
        // The API level check applies only to scene 1; other scenes skip it.
        if(shareWechat.scene == 1 && wxSdkVersion < 553779201)
        {
            ShareWechat.shareResult(1, "WX version is below 4.2, not support share to timeline!");
            return;
        }

        String shareTypeStr = shareWechat.shareParams.get("shareType");

        // 初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        // shareType must be present here, because equals is called on it directly.
        if(shareTypeStr.equals("image")){
            String textStr = shareWechat.shareParams.get("shareText");
            String img = shareWechat.shareParams.get("imagePath");
            String thumb = shareWechat.shareParams.get("thumbPath");

            // A missing shareText becomes an empty description rather than null.
            msg.description = textStr == null ? "" : textStr;
            if(null != img && img.length() > 0){
                File imageFile = new File(img);
                // A missing image file is only logged, and the message is still sent without a
                // media object.
                if(!imageFile.exists()){
                    Cocos2dxHelper.LogToEngine("share image not exist!");
                }else{
                    WXImageObject imgObj = new WXImageObject();
                    imgObj.setImagePath(img);
                    msg.mediaObject = imgObj;
                }
            }

            if(thumb != null){
                // A path starting with '/' is read from the file system. Anything else is treated
                // as a path inside the app's assets, so "icon.png" opens the asset icon.png.
                if(thumb.startsWith("/")){
                    File thumbFile = new File(thumb);
                    if(!thumbFile.exists()){
                        Cocos2dxHelper.LogToEngine("thumb image not exist!");
                    }else{
                        Bitmap thumbBmp = BitmapFactory.decodeFile(thumb);
                        // decodeFile returns null for unreadable or non-image files, which leaves
                        // the message without a thumbnail.
                        if(null != thumbBmp) {
                            msg.thumbData = DYUtility.bitmapToPngBytes(thumbBmp, true);
                        }
                    }
                }else{
                    // A missing asset or a read failure only prints the stack trace, and the share
                    // continues without a thumbnail.
                    try {
                        InputStream is = ShareWechat.activity.getAssets().open(thumb);
                        Bitmap thumbBmp = BitmapFactory.decodeStream(is);
                        if(null != thumbBmp) {
                            msg.thumbData = DYUtility.bitmapToPngBytes(thumbBmp, true);
                        }
                        is.close();
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex){
                        ex.printStackTrace();
                    }
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Each request gets a transaction string that buildTransaction builds from the type
            // tag.
            req.transaction = ShareWechat.buildTransaction("img");
            req.message = msg;
            // The scene set on the ShareWechat instance goes into every request; it is the same
            // value checked above.
            req.scene = shareWechat.scene;
            ShareWechat.mWxApi.sendReq(req);
        }else if(shareTypeStr.equals("weblink")){
            String webLink = shareWechat.shareParams.get("webLink");
            String titleStr = shareWechat.shareParams.get("linkTitle");
            String msgStr = shareWechat.shareParams.get("linkMsg");
            String thumb = shareWechat.shareParams.get("thumbPath");

            //初始化一个WXWebpageObject，填写url
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = webLink;

            // A null title or description becomes an empty string, while the link URL is passed
            // through even when null.
            msg.title = titleStr == null ? "" : titleStr;
            msg.description = msgStr == null ? "" : msgStr;
            msg.mediaObject = webpage;

            // Thumbnail loading repeats the image branch: absolute paths are read from disk, other
            // paths from assets, and failures are logged and skipped.
            if (thumb != null) {
                if (thumb.startsWith("/")) {
                    File thumbFile = new File(thumb);
                    if(!thumbFile.exists()){
                        Cocos2dxHelper.LogToEngine("thumb image not exist!");
                    }else{
                        Bitmap thumbBmp = BitmapFactory.decodeFile(thumb);
                        if(null != thumbBmp) {
                            msg.thumbData = DYUtility.bitmapToPngBytes(thumbBmp, true);
                        }
                    }
                } else {
                    try {
                        InputStream is = ShareWechat.activity.getAssets().open(thumb);
                        Bitmap thumbBmp = BitmapFactory.decodeStream(is);
                        if(null != thumbBmp) {
                            msg.thumbData = DYUtility.bitmapToPngBytes(thumbBmp, true);

                        }
                        is.close();
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                    } catch (IOException ex){
                        ex.printStackTrace();
                    }
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareWechat.buildTransaction("webpage");
            req.message = msg;
            req.scene = shareWechat.scene;
            ShareWechat.mWxApi.sendReq(req);
        }else if (shareTypeStr.equals("text")) {
            String textStr = shareWechat.shareParams.get("shareText");
            WXTextObject textObj = new WXTextObject();
            // The same text fills both the text object and the description, and a null shareText
            // is passed through as null.
            textObj.text = textStr;
            msg.mediaObject = textObj;
            // 发送文本类型的消息时，也可以利用description来填充
            msg.description = textStr;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = ShareWechat.buildTransaction("text");
            req.message = msg;
            req.scene = shareWechat.scene;
            ShareWechat.mWxApi.sendReq(req);
        }
    }
}
