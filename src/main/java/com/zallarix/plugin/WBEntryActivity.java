/*
 * Activity that performs one Weibo share. onCreate builds the share API from the app key in the
 * launching intent, stops if the Weibo client is missing, registers the app and calls
 * dispatchShare. dispatchShare reads shareType and the content extras, builds a multi-message or
 * single-message request depending on the client's supported API level, and sends it to the
 * client. The client's reply arrives through handleWeiboResponse in onNewIntent, and onResponse
 * maps it to ShareWeibo.shareResult and finishes. Every failure path reports code 1 and finishes
 * the activity.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler.Response;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 调起微博客户端分享消息，并接收微博返回的 Response
 */
public class WBEntryActivity extends Activity implements Response {
	/**
	 * 创建对 weiboAPI 的引用
	 */
	public static IWeiboShareAPI weiboApi = null;
	public static boolean autoFinish = true; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = this.getIntent();
		// weiboApi is static, so it is replaced on every creation, and onNewIntent uses the object
		// made here.
		weiboApi = WeiboShareSDK.createWeiboAPI(this, intent.getStringExtra(ShareWeibo.KEY_APP_KEY));
		// Without the client nothing can be shared, so the failure is reported before registering
		// and the activity closes.
		if(weiboApi.isWeiboAppInstalled() == false){
            ShareWeibo.shareResult(1, "Not Installed");
            finish();
			return;
		}
		/**
		 * 在最初的onCreate()方法中加入注册iwbapi
		 */
		weiboApi.registerApp();
		/**
		 * hanldeWeiboResponse(intent, this)接收回应消息
		 * 当接收成功时会调用this.onResponse(BaseResponse response)
		 */
		if (savedInstanceState != null) {
			// Only a recreated activity handles a reply from its launching intent here; a fresh
			// start goes straight to dispatching.
			weiboApi.handleWeiboResponse(getIntent(), this);
		}
		dispatchShare(intent);
		ShareWeibo.LogD("WBEntryActivity:onCreate");
	}
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        /**
         * 当应用被调起后，微博会把请求intent传给此activity
         * 且此intent原型交给handleWeiboResponse进行处理
         * */
        weiboApi.handleWeiboResponse(intent, this); 
        ShareWeibo.LogD("WBEntryActivity:onNewIntent");
    }
   private void dispatchShare(final Intent pIntent) {
	   // An installed client that does not support the share API ends the flow with code 1.
	   if (	weiboApi.isWeiboAppSupportAPI() == false ){
		   ShareWeibo.shareResult(1, "isWeiboAppSupportAPI is false");
		   finish();
		   return;
	   }
        // 0 is text, 1 is image with text, 2 is web link; a missing extra means text.
        int shareType = pIntent.getIntExtra("shareType", 0);
        // Clients reporting a supported API level of at least 10351 get a multi-message that can
        // carry text and media together; lower levels get a single message with one media object.
        if (weiboApi.getWeiboAppSupportAPI() >= 10351) {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            switch (shareType) {
                case 0:
                    TextObject textObject = new TextObject();
                    textObject.text = pIntent.getStringExtra("shareText");
                    // In this branch missing text is sent as an empty string.
                    if (textObject.text == null) {
                        textObject.text = "";
                    }
                    weiboMessage.textObject = textObject;
                    break;
                case 1:
                    final ImageObject imageObject = new ImageObject();
                    // decodeFile returns null when the file cannot be decoded, and that null is
                    // handed on as the image.
                    imageObject.setImageObject(BitmapFactory.decodeFile(
                            pIntent.getStringExtra("imagePath")));
                    weiboMessage.imageObject = imageObject;
                    final TextObject imageTextObject = new TextObject();
                    imageTextObject.text = pIntent.getStringExtra("shareText");
                    weiboMessage.textObject = imageTextObject;
                    break;
                case 2:
                		final WebpageObject webObject = new WebpageObject();
		            // Each web object gets a fresh GUID as its identifier.
		            webObject.identify = Utility.generateGUID();
		            webObject.title = pIntent.getStringExtra("linkTitle");
		            webObject.description = pIntent.getStringExtra("linkMsg");
		            // 设置缩略图
		            webObject.setThumbImage(BitmapFactory.decodeFile(
		            			pIntent.getStringExtra("thumbPath")));
		            webObject.actionUrl = pIntent.getStringExtra("webLink");
		            weiboMessage.mediaObject = webObject;
                    final TextObject titleTextObject = new TextObject();
                    /** title取代微博内容*/
                    titleTextObject.text = pIntent.getStringExtra("linkTitle");
                    weiboMessage.textObject = titleTextObject;
                    break;
                // Any other shareType sends the message with no content set.
                default:
                	break;
            }
            /**
             * 用transaction唯一标识一个请求
             */
            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // The current time in milliseconds, as decimal text, becomes the transaction id.
            request.transaction= String.valueOf(System.currentTimeMillis());
            request.multiMessage= weiboMessage;
            /**
             * 向微博客户端程序发送分享请求
             */
            if (weiboApi.sendRequest(this, request) == false) {
                // Only a failed send closes the activity here; after a successful send it stays
                // open until onResponse finishes it.
                ShareWeibo.shareResult(1, "share multiMsg request failed");
                finish();
            }
        } else {
            // Older clients take a single mediaObject, so text, image and link exclude each other,
            // and a link share carries no separate text.
            WeiboMessage weiboMessage = new WeiboMessage();
            switch (shareType) {
                case 0:
                    TextObject textObject = new TextObject();
                    // Unlike the multi-message branch, null text is passed on unchanged.
                    textObject.text = pIntent.getStringExtra("shareText");
                    weiboMessage.mediaObject = textObject;
                    break;
                case 1:
                    final ImageObject imageObject = new ImageObject(); 
                    imageObject.setImageObject(BitmapFactory.decodeFile(
                            pIntent.getStringExtra("imagePath")));
                    weiboMessage.mediaObject = imageObject;
                    break;
                case 2:
                		final WebpageObject webObject = new WebpageObject();
		            webObject.identify = Utility.generateGUID();
		            webObject.title = pIntent.getStringExtra("linkTitle");
		            webObject.description = pIntent.getStringExtra("linkMsg");
		            // 设置缩略图
		            webObject.setThumbImage(BitmapFactory.decodeFile(
		            			pIntent.getStringExtra("thumbPath")));
		            webObject.actionUrl = pIntent.getStringExtra("webLink");
		            weiboMessage.mediaObject = webObject;
                	break;
                default:
                	break;
            }
            /**
             * 用transaction唯一标识一个请求
             */
            SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
            request.transaction= String.valueOf(System.currentTimeMillis());
            request.message= weiboMessage;
            /**
             * 向微博客户端程序发送分享请求
             */
            if (weiboApi.sendRequest(this, request) == false) {
                ShareWeibo.shareResult(1, "share msg request failed");
                finish();
            }
        }
    }
	/**
	 * 收到微博的回应消息
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		String resultMsg = "";
		// Weibo codes map to plugin codes: 0 to success 0, 1 (cancel) to 2, and 2 (failure) to 1
		// with the client's error message. Any other code reports nothing, but the activity still
		// finishes.
		switch (baseResp.errCode) {
		case 0:
			ShareWeibo.shareResult(0, "share success");
			break;
		case 1:
			ShareWeibo.shareResult(2, "Cancel");
			break;
		case 2:
			resultMsg = "Share failed!:Errer msg:"+baseResp.errMsg;
			ShareWeibo.shareResult(1, resultMsg);
			break;
		default:
			break;
		}
		ShareWeibo.LogD("sinaWB->shared result:0 msg:"+resultMsg);
		finish();
	}
	private Intent intent;
}
