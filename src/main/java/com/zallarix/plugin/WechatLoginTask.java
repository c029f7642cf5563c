/*
 * Starts a WeChat OAuth login. With no WeChat app installed it reports code 1 with "Not installed"
 * in the error table; otherwise it sends a SendAuth request with scope and state taken from the
 * parameters.
 */
package com.zallarix.plugin;

import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.Hashtable;

class WechatLoginTask implements Runnable{
    final ShareWechat shareWechat;
    final Hashtable errorResult;
    final Hashtable loginParams;

    WechatLoginTask(ShareWechat shareWechat, Hashtable errorResult, Hashtable loginParams){
        this.shareWechat = shareWechat;
        this.errorResult = errorResult;
        this.loginParams = loginParams;
    }

    @Override
    public void run(){
        if (!ShareWechat.mWxApi.isWXAppInstalled()) {
            errorResult.put("errorMsg","Not installed");
            ShareWechat.loginResult(1, errorResult);
        }else {

            // send oauth request
            SendAuth.Req req = new SendAuth.Req();
            req.scope = (String)loginParams.get("scope");
            req.state = (String)loginParams.get("state");
            // This task reports nothing on this path; the request is only sent.
            ShareWechat.mWxApi.sendReq(req);
        }
    }
}
