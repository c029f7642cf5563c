/*
 * Stand-in for the Google Play store's in-app billing service (the service an app binds with
 * com.android.vending.billing.InAppBillingService.BIND). Like a store where billing is off, it
 * answers billing unsupported, nothing owned and unpaid; only a test's own call turns billing on
 * or sets the one purchase it holds (purchase data JSON and its signature, as Play hands them).
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class InAppBillingStore extends IInAppBillingService.Stub {
	private final Context context;
	private boolean billingSupported = false;
	private String purchaseData;
	private String signature;

	public InAppBillingStore(Context context) {
		this.context = context;
	}

	public void setBillingSupported(boolean supported) {
		billingSupported = supported;
	}

	public void setPurchase(String purchaseData, String signature) {
		this.purchaseData = purchaseData;
		this.signature = signature;
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// 0: OK, 3: billing unavailable
		return billingSupported && apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Bundle bundle = new Bundle();
		int response = isBillingSupported(apiVersion, packageName, type);
		if (response == 0 && sku.equals(owned("productId"))) {
			response = 7; // item already owned
		}
		bundle.putInt("RESPONSE_CODE", response);
		if (response == 0) {
			Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
					.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
			bundle.putParcelable("BUY_INTENT",
					PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		}
		return bundle;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		int response = isBillingSupported(apiVersion, packageName, type);
		bundle.putInt("RESPONSE_CODE", response);
		if (response == 0) {
			ArrayList<String> skus = new ArrayList<String>();
			ArrayList<String> data = new ArrayList<String>();
			ArrayList<String> signatures = new ArrayList<String>();
			if (purchaseData != null) {
				skus.add(owned("productId"));
				data.add(purchaseData);
				signatures.add(signature);
			}
			bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		}
		return bundle;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		if (isBillingSupported(apiVersion, packageName, "inapp") != 0) {
			return 3;
		}
		if (purchaseToken == null || !purchaseToken.equals(owned("purchaseToken"))) {
			return 8; // item not owned
		}
		purchaseData = null;
		signature = null;
		return 0;
	}

	private String owned(String field) {
		if (purchaseData == null) {
			return null;
		}
		try {
			return new JSONObject(purchaseData).getString(field);
		} catch (JSONException e) {
			return null;
		}
	}
}
