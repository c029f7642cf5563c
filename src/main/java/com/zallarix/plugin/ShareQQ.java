/*
 * share stores the parameters and the scene, checks the network and queues QQShareTask on the main
 * thread. QQEntryActivity then answers through the static shareResult, which forwards to
 * ShareWrapper for the last plugin constructed. Login and misc calls fail at once with code 1, and
 * every early failure in this class also uses code 1.
 */
package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.evtevel.extend.DYUtility;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

/**
 * Plugin for QQ share ("scene" 0 QQ, 1 QQ Zone) through QQEntryActivity. QQ's SDK is not part of
 * the game, so login and misc functions answer as for a QQ that is not installed.
 */
public class ShareQQ implements InterfaceShare {
	/**
	 * Static and set by each constructor, so the statics below report for the most recently
	 * created plugin.
	 */
	static Activity activity = null;
	static ShareQQ instance = null;
	protected static boolean debugMode = false;
	String appId = "";
	int shareType = 0;
	Hashtable<String, String> shareParams = null;

	public ShareQQ(Context pContext) {
		activity = (Activity) pContext;
		instance = this;
	}

	public static void LogD(String message) {
		if (debugMode) {
			Log.d("ShareQQ", message);
		}
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		LogD("configDeveloperInfo invoked " + cpInfo.toString());
		appId = cpInfo.get("appId");
	}

	@Override
	public void share(Hashtable<String, String> pParam) {
		LogD("share invoked " + pParam.toString());
		shareParams = pParam;
		String sceneStr = pParam.get("scene");
		// An absent or empty scene means 0; "1" selects QQ Zone. Both this and shareParams are
		// stored before the network check, so they hold the last request even when it fails.
		shareType = (sceneStr == null || sceneStr.length() == 0) ? 0 : Integer.parseInt(sceneStr);
		if (DYUtility.isNetworkAvailable(activity) == false) {
			shareResult(1, "Network error");
			return;
		}
		// The task is given this plugin, whose appId, shareType and shareParams were set before it
		// runs.
		PluginWrapper.runOnMainThread(new QQShareTask(this));
	}

	@Override
	public void login(Hashtable<String, String> cpInfo) {
		LogD("QQ login invoked " + cpInfo.toString());
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("errorMsg", "Not installed");
		ShareWrapper.postLoginResult(this, 1, params);
	}

	/** No QQ login is ever made here, so there is no session to clear. */
	@Override
	public void logout() {
		LogD("QQ logout invoked: no session kept");
	}

	@Override
	public void doMiscFunc(Hashtable<String, String> params) {
		LogD("QQ doMiscFunc invoked " + params.toString());
		Hashtable<String, String> pRet = new Hashtable<String, String>();
		pRet.put("errorMsg", "Not installed");
		ShareWrapper.postMiscResult(this, 1, pRet);
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	@Override
	public String getSDKVersion() {
		// Empty, since no QQ SDK is bundled.
		return "";
	}

	@Override
	public String getPluginVersion() {
		return "0.5.0";
	}

	public static void shareResult(int result, String message) {
		// Null until a plugin is constructed; the result is then only logged to the engine.
		if (instance == null) {
			Cocos2dxHelper.LogToEngine("ShareQQ-->shareResult:Error,mShareAdapter is null!");
			return;
		}
		ShareWrapper.postShareResult(instance, result, message);
		LogD("ShareQQ result : " + result + " msg : " + message);
	}
}
