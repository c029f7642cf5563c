/*
 * Reports the outcome of a Google Play consume batch to the engine as one success flag and one
 * message.
 */
package com.zallarix.plugin;

import java.util.ArrayList;

import org.evtevel.lib.Cocos2dxHelper;

import com.zallarix.e.ConsumeListener;
import com.zallarix.e.billing.BillingError;

final class GooglePlayConsumeCallback implements ConsumeListener {

	@Override
	public void onConsumeFinished(ArrayList<String> productIds, ArrayList<String> purchaseTokens, ArrayList<BillingError> results) {
		// The three lists are read by the same index, and only the first non-null error is
		// reported; an error at index 2 sends index 2's code and message and skips the rest.
		// Success is sent only when every entry is null.
		int size = productIds.size();
		for(int i = 0; i < size; ++i)
		{
			if(results.get(i) != null)
			{
				Cocos2dxHelper.nativeGooglePlayConsumeCallback(
						false, 
						"consume finish but error:errorCode:"
						+results.get(i).getResponse()+";errorMsg:"+results.get(i).getMessage());
				return ;
			}
		}
		Cocos2dxHelper.nativeGooglePlayConsumeCallback(true, "consume success!");
	}

	@Override
	public void onConsumeFailed(int errorCode, Object errorObj) {
		Cocos2dxHelper.LogToEngine( "GP:google play consume error!");
		Cocos2dxHelper.nativeGooglePlayConsumeCallback(
				false, 
				"errCode:"
				+errorCode+";errorMsg:"+errorObj.toString());
	}

}
