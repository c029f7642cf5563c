package com.zallarix.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evtevel.extend.DYUtility;
import com.facebook.AccessToken;
import com.zallarix.facebook.FacebookHelper;

import java.util.Hashtable;

import org.evtevel.lib.Cocos2dxHelper;

/**
 * Plugin for Facebook login, link share, friends, game requests (invites, gifts) and the user's
 * unique token. Share and login results go through ShareWrapper, the others straight to native code.
 */
public class ShareFacebook implements InterfaceShare {
	/**
	 * Static: the most recently constructed plugin owns both fields, so results go to that
	 * instance.
	 */
	static Activity activity = null;
	static ShareFacebook instance = null;
	protected static boolean debugMode = false;
	Hashtable<String, String> shareParams = null;

	public ShareFacebook(Context pContext) {
		activity = (Activity) pContext;
		instance = this;
	}

	public static void LogD(String message) {
		if (debugMode) {
			Log.d("ShareFacebook", message);
		}
	}

	/** The app id comes from the manifest; this makes sure the SDK is initialized. */
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// Every entry point logs param.toString() before checking debugMode, so a null table
		// throws even with logging off.
		LogD("configDeveloperInfo invoked " + cpInfo.toString());
		FacebookHelper.init(activity.getApplicationContext());
	}

	@Override
	public void share(Hashtable<String, String> pParam) {
		LogD("share invoked " + pParam.toString());
		shareParams = pParam;
		// Offline is reported at once on the calling thread, before any main-thread work.
		if (DYUtility.isNetworkAvailable(activity) == false) {
			shareResult(1, "Network error");
			return;
		}
		PluginWrapper.runOnMainThread(new ShareLinkRunnable(this));
	}

	@Override
	public void login(Hashtable<String, String> cpInfo) {
		LogD("Facebook login invoked " + cpInfo.toString());
		if (DYUtility.isNetworkAvailable(activity) == false) {
			Hashtable<String, String> params = new Hashtable<String, String>();
			// A failed login carries an empty userId next to errorMsg.
			params.put("userId", "");
			params.put("errorMsg", "Network error");
			loginResult(1, params);
			return;
		}
		PluginWrapper.runOnMainThread(new LoginRunnable(this));
	}

	@Override
	public void logout() {
		FacebookHelper.logOut();
	}

	/** Facebook's other jobs have their own entry points below, so no misc function is known. */
	@Override
	public void doMiscFunc(Hashtable<String, String> params) {
		LogD("Facebook doMiscFunc invoked " + params.toString());
		Hashtable<String, String> pRet = new Hashtable<String, String>();
		pRet.put("errorMsg", "Not supported");
		// Code 1 means failure.
		ShareWrapper.postMiscResult(this, 1, pRet);
	}

	@Override
	public void setDebugMode(boolean isDebug) {
		debugMode = isDebug;
	}

	@Override
	public String getSDKVersion() {
		return "4.0.0";
	}

	@Override
	public String getPluginVersion() {
		return "0.5.0";
	}

	public static void shareResult(int result, String message) {
		// Before any plugin is constructed, results are only logged to the engine and dropped.
		if (instance == null) {
			Cocos2dxHelper.LogToEngine("ShareFacebook-->shareResult:Error,mShareAdapter is null!");
			return;
		}
		ShareWrapper.postShareResult(instance, result, message);
		LogD("ShareFacebook result : " + result + " msg : " + message);
	}

	public static void loginResult(int result, Hashtable<String, String> params) {
		if (instance == null) {
			Cocos2dxHelper.LogToEngine("ShareFacebook-->loginResult:Error,mShareAdapter is null!");
			return;
		}
		ShareWrapper.postLoginResult(instance, result, params);
		LogD("ShareFacebook result : " + result);
	}

	/** Friends list (friendType: 1 friends, 2 invitable, other taggable), logging in first if needed. */
	public static void requestFriends(int limit, int friendType, float width, float height) {
		PluginWrapper.runOnMainThread(new FacebookFriendsTask(limit, friendType, width, height));
	}

	public static void requestFriendsWithoutLogin(AccessToken accessToken, int limit, int friendType,
			int width, int height) {
		FacebookHelper.requestFriends(accessToken, limit, friendType, width, height,
				new FriendsRequestCallback());
	}

	public static void inviteFriends(String title, String message) {
		PluginWrapper.runOnMainThread(new InviteFriendsRunnable(title, message));
	}

	public static void sendGifts(String objectId, String title, String message, String data) {
		PluginWrapper.runOnMainThread(new SendGiftsRunnable(objectId, title, message, data));
	}

	/** Logs in, then fetches the business token and profile (picture of width x height). */
	public static void getUniqueUserToken(float width, float height) {
		PluginWrapper.runOnMainThread(new UniqueTokenRunnable(width, height));
	}

	public static void getUniqueUserTokenWithoutLogin(AccessToken accessToken, int width, int height) {
		FacebookHelper.fetchBusinessToken(accessToken, width, height, new UniqueTokenListener());
	}

	/**
	 * Accepts the game requests a Facebook link opened the game with: each one is deleted for the
	 * logged-in user, as Facebook asks once a request is handled.
	 */
	public static void acceptFacebookRequest(Intent intent) {
		String[] requestIds = FacebookHelper.parseRequestIds(intent);
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Without request ids in the intent or a logged-in user, nothing is deleted.
		if (requestIds == null || accessToken == null) {
			return;
		}
		for (String requestId : requestIds) {
			// One delete per id, each with its own callback that keeps the id.
			FacebookHelper.deleteRequest(accessToken, requestId, new DeleteRequestCallback(requestId));
		}
	}

	/**
	 * Implemented in the engine's native library, which must be loaded before any of these is
	 * called.
	 */
	static native void nativeRequestFriendsCallback(int result, String friends, String msg);

	static native void nativeInviteFriendsCallback(boolean success, String result, String msg);

	static native void nativeSendGiftsCallback(boolean success, String result, String msg);

	static native void nativeGetUserUniqueTokenCallback(boolean success, String token, String name,
			String email, String pictureUrl, String msg);
}
