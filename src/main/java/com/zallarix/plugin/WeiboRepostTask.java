/*
 * Reposts a Weibo status using a token supplied by the caller; "repost" is the only type handled.
 * A missing type, an empty weiboId or token, or a token that fails the session check reports code
 * 1 through ShareWeibo.miscResult. A valid request reports later through WeiboRepostCallback, and
 * any other type reports nothing.
 */
package com.zallarix.plugin;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.util.Hashtable;

class WeiboRepostTask implements Runnable{
    final ShareWeibo shareWeibo;
    final Hashtable params;
    final Hashtable result;

    WeiboRepostTask(ShareWeibo shareWeibo, Hashtable params, Hashtable result){
        this.shareWeibo = shareWeibo;
        this.params = params;
        this.result = result;
    }

    @Override
    public void run(){
        String type = (String)params.get("type");
        if(type == null){
            result.put("errorMsg","Not have valid param!");
            ShareWeibo.miscResult(1, result);
            return;
        }

        if(type.equals("repost")) {
            String weiboId = (String)params.get("weiboId");
            String token = (String)params.get("token");

            if (null == weiboId || weiboId.length() == 0 || null == token || token.length() == 0) {
                result.put("errorMsg", "Not have valid param!");
                ShareWeibo.miscResult(1, result);
                return;
            }

            String text = (String)params.get("text");
            if(null == text){
                text = "";
            }
            // The token object holds only the token string, and the session check is made on that
            // alone.
            Oauth2AccessToken weiboAccessToken = new Oauth2AccessToken();
            weiboAccessToken.setToken(token);

            if(weiboAccessToken.isSessionValid()){
                // weiboId must be a decimal number: "12345" passes, while "abc" makes
                // Long.parseLong throw NumberFormatException.
                new StatusesAPI(ShareWeibo.activity, ShareWeibo.instance.appKey, weiboAccessToken).repost(Long.parseLong(weiboId), text, 0, new WeiboRepostCallback(this));
            }else{
                result.put("errorMsg", "accessToken is invalid!");
                ShareWeibo.miscResult(1, result);
            }
        }
    }
}
