/*
 * Reports a repost's outcome through ShareWeibo.miscResult using the task's result table. It sends
 * code 0 with the raw response string as errorMsg, or code 1 with the exception message, or an
 * empty string when there is no message.
 */
package com.zallarix.plugin;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

class WeiboRepostCallback implements RequestListener {
    final WeiboRepostTask repostTask;

    WeiboRepostCallback(WeiboRepostTask repostTask){
        this.repostTask = repostTask;
    }

    @Override
    public void onComplete(String response){
        repostTask.result.put("errorMsg", response);
        ShareWeibo.miscResult(0, repostTask.result);
    }

    @Override
    public void onWeiboException(WeiboException e){
        repostTask.result.put("errorMsg", e.getMessage() != null ? e.getMessage() : "");
        ShareWeibo.miscResult(1, repostTask.result);
    }
}
