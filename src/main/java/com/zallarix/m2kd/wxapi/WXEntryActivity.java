/*
 * Receives WeChat SDK callbacks for login and share requests and reports their outcome to
 * ShareWechat. onCreate and onNewIntent each create and register the shared ShareWechat.mWxApi if
 * it is still null, then pass the intent to it, which calls back onReq or onResp on this activity.
 * onResp maps the error code to result 0 for success, 2 for cancel and 1 for any other error, and
 * finishes the activity.
 */
package com.zallarix.m2kd.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zallarix.plugin.ShareWechat;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Hashtable;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final int RETURN_MSG_TYPE_LOGIN = 1;
	private static final int RETURN_MSG_TYPE_SHARE = 2;

	/**
	 * Replaced by ShareWechat.APP_ID whenever that is non-empty; this initial value is used only
	 * when it is null or empty.
	 */
	private String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ShareWechat.mWxApi == null) {
			Log.d("WXEntryActivity",
					"Error:WXEntryActivity-->onCreate mwxapi is null");

			if (ShareWechat.APP_ID != null && 0 != ShareWechat.APP_ID.length())
				APP_ID = ShareWechat.APP_ID;
			else {
				Log.d("WXEntryActivity",
						"Error:WXEntryActivity-->onCreate APP_ID is null");
			}

			// The new API is kept in the shared static, so later intents reuse it instead of
			// creating another.
			ShareWechat.mWxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
			ShareWechat.mWxApi.registerApp(APP_ID);
		}

		ShareWechat.mWxApi.handleIntent(this.getIntent(), this);
		ShareWechat.LogD("WXEntryActivity:onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes getIntent return this newer intent rather than the one that first
		// started the activity.
		setIntent(intent);

		if (ShareWechat.mWxApi == null) {
			Log.d("WXEntryActivity",
					"Error:WXEntryActivity-->onNewIntent mwxapi is null");

			if (ShareWechat.APP_ID != null && 0 != ShareWechat.APP_ID.length())
				APP_ID = ShareWechat.APP_ID;
			else {
				Log.d("WXEntryActivity",
						"Error:WXEntryActivity-->onNewIntent APP_ID is null");
			}

			ShareWechat.mWxApi = WXAPIFactory.createWXAPI(this, APP_ID, false);
			ShareWechat.mWxApi.registerApp(APP_ID);
		}

		ShareWechat.mWxApi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		ShareWechat.LogD("WeChat---onReq!");
	}

	@Override
	public void onResp(BaseResp resp) {
		ShareWechat.LogD("WeChat---onResp! type:" + resp.getType());
		switch (resp.getType()) {
		// Login responses are cast to SendAuth.Resp to read code, state, lang and country, which
		// are passed on only on success.
		case RETURN_MSG_TYPE_LOGIN: {
			Hashtable<String, String> tbInfo = new Hashtable<String, String>();
			switch (resp.errCode) {
				case BaseResp.ErrCode.ERR_OK: {
					tbInfo.put("code", ((SendAuth.Resp) resp).code);
					tbInfo.put("state", ((SendAuth.Resp) resp).state);
					tbInfo.put("lang", ((SendAuth.Resp) resp).lang);
					tbInfo.put("country", ((SendAuth.Resp) resp).country);
					tbInfo.put("errorMsg", "Success");

					ShareWechat.loginResult(0, tbInfo);
				}
				break;
				case BaseResp.ErrCode.ERR_USER_CANCEL: {
					tbInfo.put("errorMsg", "Cancel");
					ShareWechat.loginResult(2, tbInfo);
				}
				break;
				// Denied shares the default branch, so any code other than OK and cancel reports 1
				// with the SDK's errStr.
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
				default: {
					tbInfo.put("errorMsg", "login failed:" + resp.errStr);
					ShareWechat.loginResult(1, tbInfo);
				}
				break;

			}

			// The activity closes once a login or share result is delivered; other response types
			// leave it open.
			finish();
		}
		break;
		case RETURN_MSG_TYPE_SHARE: {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				ShareWechat.shareResult(0,
						"share success");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				ShareWechat.shareResult(2, "Cancel");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			default:
				ShareWechat.shareResult(1,
						"share failed:" + resp.errStr);
				break;
			}
			finish();
		}
		break;
		default:
			break;
		}
	}

}
