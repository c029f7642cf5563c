/*
 * Runs one of two WeChat profile jumps named by the "type" parameter and reports through
 * ShareWechat.miscResult, writing errorMsg into the shared result table. The checks run in order:
 * app installed, type present, then a non-empty username; each failure reports code 1 and stops.
 * Success is reported as code 0 right after sendReq, without waiting for WeChat. A type matching
 * neither name reports nothing.
 */
package com.zallarix.plugin;

import com.tencent.mm.sdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.sdk.modelbiz.JumpToBizWebview;

import java.util.Hashtable;

class WechatMiscTask implements Runnable{
    final ShareWechat shareWechat;
    final Hashtable result;
    final Hashtable params;

    WechatMiscTask(ShareWechat shareWechat, Hashtable result, Hashtable params){
        this.shareWechat = shareWechat;
        this.result = result;
        this.params = params;
    }

    @Override
    public void run(){
        if (!ShareWechat.mWxApi.isWXAppInstalled()) {
            result.put("errorMsg","Not installed");
            ShareWechat.miscResult(1, result);
            return;
        }

        String type = (String)params.get("type");
        if(type == null){
            result.put("errorMsg","Not have valid param!");
            ShareWechat.miscResult(1, result);
            return;
        }

        // Type names are compared case-sensitively: "jumpToProfile" starts lower-case, while the
        // webview one is "JumpToProfileWebview".
        if(type.equals("jumpToProfile")){
            String profileType = (String)params.get("profileType");
            JumpToBizProfile.Req req = new JumpToBizProfile.Req();
            String userName = (String)params.get("username");
            if(null == userName || userName.length() == 0){
                result.put("errorMsg","Not have valid username!");
                ShareWechat.miscResult(1, result);
                return;
            }

            req.toUserName = userName;
            // Only the exact string "device" selects profile type 1; null or any other value gives
            // 0.
            if(profileType != null && profileType.equals("device")){
                req.profileType = 1;
            }else{
                req.profileType = 0;
            }

            String extMsg = (String)params.get("extMsg");
            // An empty extMsg is left unset rather than sent as an empty string.
            if(extMsg != null && extMsg.length() > 0){
                req.extMsg = extMsg;
            }

            ShareWechat.mWxApi.sendReq(req);
            // The return value of sendReq is not checked, so Success means only that the request
            // was handed over.
            result.put("errorMsg", "Success");
            ShareWechat.miscResult(0, result);
        }else if(type.equals("JumpToProfileWebview")){
            String userName = (String)params.get("username");
            String extMsg = (String)params.get("extMsg");

            if(null == userName || userName.length() == 0){
                result.put("errorMsg","Not have valid username!");
                ShareWechat.miscResult(1, result);
                return;
            }

            JumpToBizWebview.Req req = new JumpToBizWebview.Req();
            req.toUserName = userName;
            if(extMsg != null && extMsg.length() > 0){
                req.extMsg = extMsg;
            }

            ShareWechat.mWxApi.sendReq(req);
            result.put("errorMsg", "Success");
            ShareWechat.miscResult(0, result);
        }
    }
}
