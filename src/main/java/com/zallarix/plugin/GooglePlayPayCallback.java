/*
 * Maps Google Play purchase outcomes to IAPGooglePlay.payResult codes: 0 for a completed purchase,
 * 2 for a cancel or a rejection, and 1 for every other failure. A success message packs the
 * product id, the token and a JSON receipt of signature and data into one string. Each failure
 * message starts with a label for its error code.
 */
package com.zallarix.plugin;

import org.evtevel.lib.Cocos2dxHelper;
import org.json.JSONObject;

import com.zallarix.e.PurchaseListener;
import com.zallarix.e.billing.BillingError;
import com.zallarix.e.billing.Purchase;

final class GooglePlayPayCallback implements PurchaseListener {
	@Override
	public void onPurchaseSucceeded(Purchase purchase) {

		String token = purchase.getToken();
		String signature = purchase.getSignature();
		String data = purchase.getData();
		
		JSONObject jsonObj = new JSONObject();
		try {
			// The receipt keys "signture" and "data" are the ones GooglePlayQueryCallback writes,
			// so both receipts have the same shape.
			jsonObj.put("signture", signature);
			jsonObj.put("data", data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// E.g. product gem1 and token t give pid:gem1;token:t;receipt:{...}.
		IAPGooglePlay.payResult(
				0,
				"pid:" + IAPGooglePlay.productId + ";token:" + token + ";receipt:" + jsonObj.toString());
	}

	@Override
	public void onPurchaseFailed(int errorCode, Object errorObj, String itemId,
			String purchaseInfo) {
		switch(errorCode)
		{
			case -1:
			{
				IAPGooglePlay.payResult(
					1,
					"init error:" + errorObj.toString());
				break ;
			}
			case -2:
			{
				IAPGooglePlay.payResult(
					1,
					"params given error:" + errorObj.toString());
				break ;
			}
			case -3:
			{
				IAPGooglePlay.payResult(
						1,
						"too frequent error:" + errorObj.toString());
				break ;
			}
			case -4:
			{
				// Code -4 carries a BillingError, and its response code decides between cancel and
				// failure.
				BillingError pErr = (BillingError)errorObj;
				int rsCode = pErr.getResponse();
				String rsMsg = pErr.getMessage();
				// -1005：用户取消
				if(rsCode == -1005)
				{
					IAPGooglePlay.payResult(
							2,
							"Cancel:resultCode:" + rsCode+"resultMsg:"+rsMsg);
				}
				else
				{
					IAPGooglePlay.payResult(
							1,
							"pay error:resultCode:" + rsCode+"resultMsg:"+rsMsg);
				}
				break ;
			}
			case -6:
			{
				IAPGooglePlay.payResult(
						1,
						"query sku error:" + errorObj.toString());
				break;
			}
			case -5:
			{
				IAPGooglePlay.payResult(
						1,
						"item already owned error:" + errorObj.toString());
				break;
			}
			case -8:
			{
				IAPGooglePlay.payResult(
						1,
						"refund error:" + errorObj.toString());
				break;
			}
			case -7:
			{
				// Besides -4 with -1005, this is the only failure code reported back as cancel
				// code 2.
				Cocos2dxHelper.nativeLogToEngine("DY_IAP:payForProduct-->GooglePlay Cancel:" + errorObj.toString());
				IAPGooglePlay.payResult(
						2,
						"Cancel" + errorObj.toString());
				break;
			}
			default:
			{
				IAPGooglePlay.payResult(
					1,
					"error:" + errorObj.toString());
				break ;
			}
		}
	}
	
	@Override
	public void onPurchaseRejected(String itemId, String purchaseInfo) {
		IAPGooglePlay.payResult(
				2,
				"Cancel");
	}

}
