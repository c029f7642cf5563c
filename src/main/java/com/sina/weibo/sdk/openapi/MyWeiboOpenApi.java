/*
 * Reposts a Weibo status using an access token that the caller supplies, then reports the result
 * to the native Cocos2dx layer through nativeWeiboRepostCallback. Success passes true with the raw
 * response. A failed request, or a token that fails isSessionValid, passes false with a message
 * that starts with "Error:msg:".
 */
package com.sina.weibo.sdk.openapi;

import android.app.Activity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.evtevel.lib.Cocos2dxHelper;

public class MyWeiboOpenApi {
	
	private String mAppKey = "";
	
	private Activity mContext = null;
	
	public static final String mScope = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";
	
	public MyWeiboOpenApi(Activity activity, String appKey) {
		
		this.mAppKey = appKey;
		this.mContext = activity;
	}
	
	/**
	 * One listener is shared by every repost call, so results from overlapping requests arrive
	 * through the same two callbacks.
	 */
	private RequestListener mListener = new RequestListener() {
        
        @Override
        public void onComplete(String response) {
        	Cocos2dxHelper.nativeWeiboRepostCallback(true, response);
        }
        
        @Override
        public void onWeiboException(WeiboException e) {
        	Cocos2dxHelper.nativeWeiboRepostCallback(false, "Error:msg:" + e.getMessage());
        }
    };
    
    public void repost(String accessToken, long id, String status, int isComment) {
        Oauth2AccessToken token;
        token = new Oauth2AccessToken();
        token.setToken(accessToken);
    	// When the check fails, no request is sent and the native side gets the failure callback
    	// at once.
    	if (token.isSessionValid()) {
    		StatusesAPI statusesAPI = new StatusesAPI(this.mContext, this.mAppKey, token);
    		statusesAPI.repost(id, status, isComment, this.mListener);
    	} else {
    		Cocos2dxHelper.nativeWeiboRepostCallback(false, "Error:msg:accessToken is invalid!");
    	}
    }
}
