/*
 * Starts Weibo SSO authorization with a WeiboAuthCallback bound to this task's params, which the
 * callback fills and returns as the login result. The SsoHandler is built once, from the activity,
 * app key, redirect URL and a fixed scope list, and later runs reuse it.
 */
package com.zallarix.plugin;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import java.util.Hashtable;

class WeiboAuthTask implements Runnable{
    final ShareWeibo shareWeibo;
    final Hashtable params;

    WeiboAuthTask(ShareWeibo shareWeibo, Hashtable params){
        this.shareWeibo = shareWeibo;
        this.params = params;
    }

    @Override
    public void run(){
        if (null == ShareWeibo.mSsoHandler) {
            AuthInfo authInfo = new AuthInfo(ShareWeibo.activity, ShareWeibo.instance.appKey,
                    ShareWeibo.instance.redirectUrl, "email,direct_messages_read,direct_messages_write," +
                    "friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write");
            ShareWeibo.mSsoHandler = new SsoHandler(ShareWeibo.activity, authInfo);
        }

        ShareWeibo.mSsoHandler.authorize(new WeiboAuthCallback(this));
    }
}
