/*
 * Requests Facebook friends with the stored limit, friend type and size, logging in first when
 * there is no current token or it has expired. The login path passes this task to
 * FacebookLoginCallback, which reads the same fields to run the request once login succeeds.
 */
package com.zallarix.plugin;

import com.zallarix.facebook.FacebookHelper;
import com.facebook.AccessToken;

import org.evtevel.lib.Cocos2dxHelper;

final class FacebookFriendsTask implements Runnable{
    final int limit;
    final int friendType;
    final float width;
    final float height;

    FacebookFriendsTask(int limit, int friendType, float width, float height){
        this.limit = limit;
        this.friendType = friendType;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run(){
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null || accessToken.isExpired()){
            if(ShareFacebook.activity == null) {
                // 没有登录先登录，然后拉取好友
                ShareFacebook.activity = Cocos2dxHelper.getActivity();
            }
            // ShareFacebook.activity is filled in just above when it is null, so the login has an
            // activity to use.
            FacebookHelper.logIn(ShareFacebook.activity, new FacebookLoginCallback(this));
        } else{
            // The width and height are truncated to int here, so fractional parts are dropped.
            ShareFacebook.requestFriendsWithoutLogin(accessToken, limit, friendType, (int)width, (int)height);
        }
    }
}
