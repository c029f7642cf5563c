/*
 * Creates the WeChat API object for the activity and APP_ID and registers the app. The login, misc
 * and share tasks here all use the mWxApi stored by this task.
 */
package com.zallarix.plugin;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

class WechatRegisterTask implements Runnable{
    final ShareWechat shareWechat;

    WechatRegisterTask(ShareWechat shareWechat){
        this.shareWechat = shareWechat;
    }

    @Override
    public void run(){
        ShareWechat.mWxApi = WXAPIFactory.createWXAPI(ShareWechat.activity, ShareWechat.APP_ID, false);
        ShareWechat.mWxApi.registerApp(ShareWechat.APP_ID);
    }
}
