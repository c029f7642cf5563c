/*
 * Collects a Google Play query result into four parallel arrays indexed like the sku list, then
 * hands them to IAPGooglePlay.googlePlayQueryCallback with a success flag. The arrays are fields
 * that start empty and are replaced by each non-empty successful query. On failure only skus is
 * replaced, by a one-entry array that holds the error text.
 */
package com.zallarix.plugin;

import java.util.ArrayList;

import org.evtevel.lib.Cocos2dxHelper;
import org.json.JSONObject;

import com.zallarix.e.QueryListener;
import com.zallarix.e.billing.BillingError;
import com.zallarix.e.billing.Purchase;

class GooglePlayQueryCallback implements QueryListener {
	
	String[] skus = new String[0];
	String[] titles = new String[0];
	String[] prices = new String[0];
	String[] receipts = new String[0];

	@Override
	public void onQueryFinished(ArrayList<String> skuList, ArrayList<Purchase> purInfoList) {
		// With no skus the fields keep their current arrays, which are empty unless an earlier
		// query on this object filled them.
		if(skuList.size() > 0 )
		{
			skus = new String[skuList.size()];
			titles = new String[skuList.size()];
			prices = new String[skuList.size()];
			receipts = new String[skuList.size()];
		}
		else
		{
			Cocos2dxHelper.LogToEngine("google play query success!and no skus!");
		}
		for(int i = 0; i < skuList.size(); ++i)
		{
			
			skus[i] = skuList.get(i);
			// purInfoList is read by the same index, so it must be at least as long as skuList.
			Purchase purchaseInfo = purInfoList.get(i);
			if(purchaseInfo == null) continue; // sku not owned: title, token and receipt stay null
			titles[i] =  purchaseInfo.getTitle();
			prices[i] = purchaseInfo.getToken() ;
			
			String signature = purchaseInfo.getSignature();
			String data = purchaseInfo.getData();
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("signture", signature);
				jsonObj.put("data", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
			receipts[i] = jsonObj.toString() ;
		}
		
		Cocos2dxHelper.LogToEngine("GP:google play query success!size is:"+skuList.size());
		
		IAPGooglePlay.googlePlayQueryCallback(
				true,
				skus,
				titles,
				prices,
				receipts
				) ;
	}

	@Override
	public void onQueryFailed(int errorCode, Object errorObj) {
		String errMsg = errorObj.toString();
		switch(errorCode)
		{
		case -1 :
		case -3:
		case -2:
			{
				Cocos2dxHelper.LogToEngine("GP:query error:errCode:"+errorCode+";errMsg:"+errMsg);
				break ;
			}
		case -4:
			{
				// For -4 the reported code and message come from the BillingError rather than from
				// the listener's arguments.
				BillingError queryError = (BillingError)errorObj;
				errMsg = queryError.getMessage();
				errorCode = queryError.getResponse();
				Cocos2dxHelper.LogToEngine("GP:query error:errCode:"+errorCode+";errMsg:"+errMsg);
				break ;
			}
		default:
			{
				Cocos2dxHelper.LogToEngine("GP:query other error:errCode:"+errorCode+";errMsg:"+errMsg);
			}
		}
		
		skus = new String[1];
		// E.g. code -1 with message x gives errCode:-1;errMsg:x.
		skus[0] = "errCode:"+errorCode+";errMsg:"+errMsg ;
		IAPGooglePlay.googlePlayQueryCallback(
				false,
				skus,
				titles,
				prices,
				receipts
				) ;
	}
}
