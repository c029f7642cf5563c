/*
 * configDeveloperInfo stores the app id in a static field, marks the plugin initialized and queues
 * WechatRegisterTask on the main thread. share, login and doMiscFunc each fail at once with code 1
 * on a missing network (not checked for misc) or before configuration. Otherwise they hand the
 * work to a task on the main thread. Results come back through the static shareResult, loginResult
 * and miscResult, which forward to ShareWrapper using the last plugin constructed.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtevel.extend.DYUtility;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

/**
 * Plugin for Wechat share (text, image, web link; "scene" 0 chat, 1 timeline), login and the
 * official account jumps. Wechat answers through WXEntryActivity, which reports via the statics.
 */
public class ShareWechat implements InterfaceShare {
	/**
	 * Static so that code outside this instance, such as the tasks and WXEntryActivity, can reach
	 * the API and app id.
	 */
	public static IWXAPI mWxApi = null;
	public static String APP_ID = "";
	static Activity activity = null;
	static ShareWechat instance = null;
	protected static boolean debugMode = false;
	int scene = 0;
	Hashtable<String, String> shareParams = null;
	/**
	 * Set in configDeveloperInfo before registration runs, so it only records that configuration
	 * was called, not that registration succeeded.
	 */
	private boolean initialized = false;

	public ShareWechat(Context pContext) {
		activity = (Activity) pContext;
		instance = this;
	}

	public static void LogD(String message) {
		if (debugMode) {
			Log.d("ShareWechat", message);
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo invoked " + cpInfo.toString());
		APP_ID = cpInfo.get("appId");
		initialized = true;
		PluginWrapper.runOnMainThread(new WechatRegisterTask(this));
	}

	@Override
	public void share(Hashtable<String, String> pParam) {
		LogD("share invoked " + pParam.toString());
		shareParams = pParam;
		String sceneStr = pParam.get("scene");
		// Absent or empty means 0, a chat; "1" means the timeline. It is stored before the checks
		// below, which run in order: network first, then initialization.
		scene = (sceneStr == null || sceneStr.length() == 0) ? 0 : Integer.parseInt(sceneStr);
		if (DYUtility.isNetworkAvailable(activity) == false) {
			shareResult(1, "Network error");
			return;
		}
		if (initialized == false) {
			shareResult(1, "Initialize failed");
			return;
		}
		PluginWrapper.runOnMainThread(new WechatShareTask(this));
	}

	@Override
	public void login(Hashtable<String, String> cpInfo) {
		LogD("Wechat login invoked " + cpInfo.toString());
		Hashtable<String, String> params = new Hashtable<String, String>();
		if (DYUtility.isNetworkAvailable(activity) == false) {
			params.put("errorMsg", "Network error");
			loginResult(1, params);
			return;
		}
		if (initialized == false) {
			params.put("errorMsg", "Initialize failed");
			loginResult(1, params);
			return;
		}
		// The empty params map goes to the task, which can fill it for the login result.
		PluginWrapper.runOnMainThread(new WechatLoginTask(this, params, cpInfo));
	}

	/** Wechat login only hands the game an auth code; no session is kept here to clear. */
	@Override
	public void logout() {
		LogD("Wechat logout invoked: no session kept");
	}

	@Override
	public void doMiscFunc(Hashtable<String, String> params) {
		LogD("Wechat doMiscFunc invoked " + params.toString());
		Hashtable<String, String> pRet = new Hashtable<String, String>();
		if (initialized == false) {
			pRet.put("errorMsg", "Initialize failed");
			miscResult(1, pRet);
			return;
		}
		// No network check here, unlike share and login; pRet is handed on for the task's misc
		// result.
		PluginWrapper.runOnMainThread(new WechatMiscTask(this, pRet, params));
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	@Override
	public String getSDKVersion() {
		return "2.5.1";
	}

	@Override
	public String getPluginVersion() {
		return "0.5.0";
	}

	/** A transaction tag: the message kind followed by the time, for example "img1700000000000". */
	static String buildTransaction(String type) {
		// A null type gives only the current time in milliseconds.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	public static void shareResult(int result, String message) {
		// Null until a plugin is constructed, in which case the result is only logged to the
		// engine.
		if (instance == null) {
			Cocos2dxHelper.LogToEngine("ShareWechat-->shareResult:Error,mShareAdapter is null!");
			return;
		}
		ShareWrapper.postShareResult(instance, result, message);
		LogD("ShareWechat result : " + result + " msg : " + message);
	}

	public static void loginResult(int result, Hashtable<String, String> params) {
		if (instance == null) {
			Cocos2dxHelper.LogToEngine("ShareWechat-->loginResult:Error,mShareAdapter is null!");
			return;
		}
		ShareWrapper.postLoginResult(instance, result, params);
		LogD("ShareWechat result : " + result);
	}

	public static void miscResult(int result, Hashtable<String, String> params) {
		if (instance == null) {
			Cocos2dxHelper.LogToEngine("ShareWechat-->miscResult:Error,mShareAdapter is null!");
			return;
		}
		ShareWrapper.postMiscResult(instance, result, params);
		LogD("ShareWechat result : " + result);
	}
}
