/*
 * Weibo request listener whose two callbacks do nothing, so a request given this listener reports
 * neither its response nor its error.
 */
package com.zallarix.plugin;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

class WeiboNoopRequestListener implements RequestListener {
    final ShareWeibo shareWeibo;

    WeiboNoopRequestListener(ShareWeibo shareWeibo){
        this.shareWeibo = shareWeibo;
    }

    @Override
    public void onComplete(String response){
    }

    @Override
    public void onWeiboException(WeiboException e){
    }
}
