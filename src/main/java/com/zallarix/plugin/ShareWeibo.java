/*
 * Weibo share plugin behind the InterfaceShare contract. The constructor records the activity and
 * itself as the static instance, and configDeveloperInfo stores the app key and redirect URL and
 * marks the plugin initialized. share, login and doMiscFunc check their preconditions before
 * handing work to tasks run on the main thread. Results return through the static shareResult,
 * loginResult and miscResult, which forward to ShareWrapper, or only log to the engine when no
 * instance exists. Codes used here are 0 for success and 1 for failure.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtevel.extend.DYUtility;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.openapi.AccessTokenKeeper;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

public class ShareWeibo implements InterfaceShare {
/**
* DYEngine share enviroment config
* begin
* */
static Activity activity = null;
/**
 * Set by the most recent constructor call; the static result methods and configDeveloperInfo act
 * on this object.
 */
static ShareWeibo instance = null;
/**
 * Gates LogD output; set through setDebugMode.
 */
protected static boolean debugMode = false;
public static SsoHandler mSsoHandler = null;
public static final String KEY_ACCESS_TOKEN = "accessToken";
public static final String KEY_CODE = "code";
public static final String KEY_USER_ID = "userId";
public static final String KEY_APP_KEY = "appKey";
public static final String KEY_REFRESH_TOKEN = "refreshToken";
public static final String mScope = "email,direct_messages_read,direct_messages_write,"
    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
    + "follow_app_official_microblog," + "invitation_write";
String appKey = "";
String redirectUrl = "";
/**
 * Becomes true after configDeveloperInfo; share, and a login without a valid stored session,
 * report "Initialize failed" while it is false.
 */
private boolean initialized = false;
/**
* DYEngine share enviroment config
* end
* */
/**
* constructor
* */
public ShareWeibo(Context pContext){
	activity = (Activity) pContext;
	instance = this;
}
protected static void logError(String msg, Exception e) {
	Log.e("ShareWeibo", msg, e);
	e.printStackTrace();
}
public static void LogD( String message ) {
	if (ShareWeibo.debugMode) {
		Log.d("ShareWeibo", message);
	}
}
/**
 * Init plugin
 * */
@Override
public void configDeveloperInfo(Hashtable<String, String> cpInfo){
	LogD("configDeveloperInfo invoked " + cpInfo.toString());
	try {
		// A key missing from cpInfo just stores null here without raising, so the plugin is still
		// marked initialized.
		instance.appKey = cpInfo.get(ShareWeibo.KEY_APP_KEY);
		instance.redirectUrl = cpInfo.get("redirectUrl");
		LogD("app key : " + instance.appKey);		
		LogD("redirect url : " + instance.redirectUrl);
		if (initialized == false) {
			initialized = true;
		}
	} catch (Exception e) {
		logError("Developer info is wrong!", e);
	}
}
@Override
public void share(Hashtable<String, String> pParam){
	LogD("share invoked " + pParam.toString());
	// Stored before the checks, so the parameters are kept even when the share is rejected below.
	shareParams = pParam;
	/** begin check */
	/** check if network is available */
	if(DYUtility.isNetworkAvailable(ShareWeibo.activity) == false){
		ShareWeibo.shareResult(1, "Network error");
		return;
	}
	/** check if SDK is initialized*/
	if(this.initialized == false){
		ShareWeibo.shareResult(1, "Initialize failed");
		return;
	}
	/** end check */
	PluginWrapper.runOnMainThread(new WeiboShareTask(this));
}
@Override
public void setDebugMode(boolean isDebug){
	debugMode = isDebug;
}
@Override
public String getSDKVersion(){
	return "3.1.2";
}
/**
 * Forwards a share outcome through ShareWrapper for the current instance; with no instance yet,
 * the result is only logged to the engine.
 */
public static void shareResult(int result, String message) {
	if (instance == null){
		Cocos2dxHelper.LogToEngine(
				"ShareWeibo-->shareResult:Error,mShareAdapter is null!");
		return;
	}
	ShareWrapper.postShareResult(ShareWeibo.instance, result, message);
	LogD("ShareWeibo result : " + result + " msg : " + message);
}
@Override
public String getPluginVersion() {
	return "0.5.0";
}
/**
 * login
 * */
@Override
public void login(final Hashtable<String, String> cpInfo) {
	LogD("Weibo login invoked " + cpInfo.toString());
	Hashtable<String, String> params = new Hashtable<String, String>();
	// A stored session that is still valid is reported as an immediate success without opening
	// authorization, passing the uid, access token and refresh token.
	Oauth2AccessToken pToken = AccessTokenKeeper.readAccessToken(activity);
	if (pToken != null && pToken.isSessionValid()) {
		params.put("userId", pToken.getUid());
		params.put(ShareWeibo.KEY_ACCESS_TOKEN, pToken.getToken());
		params.put(ShareWeibo.KEY_REFRESH_TOKEN, pToken.getRefreshToken());
		params.put("errorMsg", "Success");
		loginResult(0, params);
	} else {
		/** begin check */
		if (DYUtility.isNetworkAvailable(activity) == false){
			params.put("errorMsg", "Network error");
			loginResult(1, params);
			return;
		}

		// Reached only without a valid stored session and with the network available; when this
		// check also passes, the same params table goes to a WeiboAuthTask on the main thread.
		if (initialized == false) {
			params.put("errorMsg", "Initialize failed");
			loginResult(1, params);
			return;
		}
		/** end check */
		PluginWrapper.runOnMainThread(new WeiboAuthTask(this, params));
	}
}
/** 注销 */
@Override
public void logout(){
	// Does nothing unless a valid stored token exists; then it requests revocation asynchronously
	// and clears the stored token straight away, without waiting for the revoke reply.
	Oauth2AccessToken pToken = AccessTokenKeeper.readAccessToken(activity);
	if (pToken != null && pToken.isSessionValid()) {
		StatusesAPI api = new StatusesAPI(activity,instance.appKey,pToken);
		api.requestAsync("https://api.weibo.com/oauth2/revokeoauth2",
				(new WeiboParameters(instance.appKey)), "POST", new WeiboNoopRequestListener(this));
		AccessTokenKeeper.clear(ShareWeibo.activity);  
	}
}
public static void loginResult(int result, Hashtable<String, String> params) {
	if (instance == null){
		Cocos2dxHelper.LogToEngine(
				"ShareWeibo-->loginResult:Error,mShareAdapter is null!");
		return;
	}
	ShareWrapper.postLoginResult(instance, result, params);
	LogD("ShareWeibo result : "+result);
}
@Override
public void doMiscFunc(final Hashtable<String, String> params) {
	LogD("Weibo doMiscFunc invoked " + params.toString());
	Hashtable<String, String> pRet = new Hashtable<String, String>();
	// Unlike share and login, only network availability is checked here, not initialization.
	if (DYUtility.isNetworkAvailable(activity) == false) {
		pRet.put("errorMsg", "Network error");
		miscResult(1, pRet);
		return;
	}
	PluginWrapper.runOnMainThread(new WeiboRepostTask(this, params, pRet));
}
public static void miscResult(int result, Hashtable<String, String> params) {
	if (instance == null){
		Cocos2dxHelper.LogToEngine(
				"ShareWeibo-->miscResult:Error,mShareAdapter is null!");
		return;
	}
	ShareWrapper.postMiscResult(instance, result, params);
	LogD("ShareWeibo result : "+result);
}
Hashtable<String, String> shareParams = null;
}
