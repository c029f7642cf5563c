package com.zallarix.e.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase: its sku and token, and when it comes from the store, the purchase data JSON
 * and its signature.
 */
public class Purchase {
	String type;
	String sku;
	String token;
	String data;
	String signature;
	String developerPayload;
	/**
	 * Stays 0 (purchased) when the data carries no purchaseState.
	 */
	int purchaseState;

	/**
	 * Made this way, the signature and payload stay null and the state stays 0.
	 */
	public Purchase(String type, String sku, String token, String data) {
		this.type = type;
		this.sku = sku;
		this.token = token;
		this.data = data;
	}

	/** Reads the purchase data JSON that the store returned with its signature. */
	static Purchase fromData(String type, String data, String signature) throws JSONException {
		JSONObject json = new JSONObject(data);
		// productId is required: without it a JSONException is thrown. A missing purchaseToken
		// gives an empty string, which consume rejects.
		Purchase p = new Purchase(type, json.getString("productId"), json.optString("purchaseToken"), data);
		p.signature = signature;
		// optString gives an empty string when there is no payload.
		p.developerPayload = json.optString("developerPayload");
		p.purchaseState = json.optInt("purchaseState");
		return p;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getData() {
		return data;
	}

	public String getSignature() {
		return signature;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	/** 0 purchased, 1 canceled, 2 refunded. */
	public int getPurchaseState() {
		return purchaseState;
	}

	/** Purchase data carries no title; only a product's details would, and this helper queries none. */
	public String getTitle() {
		return null;
	}
}
