/*
 * Finishes a Google Play request that was waiting for billing setup. The constructor records which
 * request started setup (buy, consume, query or query-all) along with the ids and tokens it needs.
 * On success the shared helper is attached to the activity, the initialized flag is set and the
 * waiting request runs. On failure the error becomes a message that is sent back through the same
 * channel that request would have answered on.
 */
package com.zallarix.plugin;

import android.os.RemoteException;

import org.evtevel.lib.Cocos2dxActivity;
import org.evtevel.lib.Cocos2dxHelper;

import com.zallarix.e.SetupListener;
import com.zallarix.e.billing.BillingError;

final class GooglePlayInitCallback implements SetupListener {
	final int callbackType;
	final String[] productIds;
	final String[] tokens;
	
	GooglePlayInitCallback(int type, String[] productIds, String[] tokens)
	{
		this.callbackType = type;
		this.productIds = productIds;
		this.tokens = tokens;
	}
	
	@Override
	public void onSetupFailed(int errorType, Object error) {
		
		// Stays as is for any error type outside -1 to -3, so the caller gets "init
		// error:unknown".
		String tempMsgStr = "init error:unknown";
		
		switch(errorType)
		{
			case -3 :
			{
				Cocos2dxHelper.nativeLogToEngine(
						"DY_IAP:payForProduct-->GP init error:not install client!");
				tempMsgStr = "Not Installed";
				break ;
			}
			case -1:
			{
				// The error object must be a RemoteException for type -1 and a BillingError for
				// type -2, or the cast throws out of this callback.
				RemoteException remoteEx = (RemoteException)error;
				Cocos2dxHelper.nativeLogToEngine(
						"DY_IAP:payForProduct-->GP remote exception:"+remoteEx.toString());
				tempMsgStr = "remote exception:"+remoteEx.toString();
				break ;
			}
			case -2:
			{
				BillingError billingError = (BillingError)error;
				Cocos2dxHelper.nativeLogToEngine(
						"DY_IAP:payForProduct-->GP v3 not support:"+billingError.toString());
				tempMsgStr = "v3 not support:"+billingError.toString();
				break ;
			}
			default:
			{
				Cocos2dxHelper.nativeLogToEngine(
						"DY_IAP:payForProduct-->GooglePlay init error:unknown");
			}
		}
		
		switch(callbackType)
		{
			case IAPGooglePlay.FUNCTION_BUY: //支付
				{
					IAPGooglePlay.payResult(
							1,
							tempMsgStr);
					break;
				}
			case IAPGooglePlay.FUNCTION_CONSUME: //消耗
				{
					Cocos2dxHelper.nativeGooglePlayConsumeCallback(false, tempMsgStr);
					break;
				}
			case IAPGooglePlay.FUNCTION_QUERY: //查询指定产品
			case IAPGooglePlay.FUNCTION_QUERY_ALL: //查询所有产品
				{
					// A failed query puts the message in the only slot of the sku array and leaves
					// the other three arrays empty, the same shape a query failure produces.
					IAPGooglePlay.googlePlayQueryCallback(false, new String[]{tempMsgStr},
							new String[0], new String[0], new String[0]);
					break;
				}	
			default :
			{
				break;
			}
		}
	}

	@Override
	public void onSetupSucceeded() {
		//初始化成功后，先给payHelper赋值
		((Cocos2dxActivity)IAPGooglePlay.activity).payHelper = IAPGooglePlay.payHelper;
		IAPGooglePlay.isInitilized = true;
		switch(callbackType)
		{
			case IAPGooglePlay.FUNCTION_BUY: //支付
				{
					IAPGooglePlay.buy() ;
					break;
				}
			case IAPGooglePlay.FUNCTION_CONSUME: //消耗
				{
					IAPGooglePlay.consume(productIds, tokens);
					break;
				}
			case IAPGooglePlay.FUNCTION_QUERY: //查询指定产品
			{
				IAPGooglePlay.query(productIds);
				break;
			}
			case IAPGooglePlay.FUNCTION_QUERY_ALL: //查询所有产品
			{
				IAPGooglePlay.queryAll();
				break;
			}
			default :
		}
	}
}
