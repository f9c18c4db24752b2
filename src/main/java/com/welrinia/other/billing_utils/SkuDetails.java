package com.welrinia.other.billing_utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product as the billing service lists it (JSON with productId and price).
 */
public class SkuDetails {
	private String mSku;
	private String mPrice;

	SkuDetails(String json) throws JSONException {
		JSONObject o = new JSONObject(json);
		mSku = o.getString("productId");
		mPrice = o.optString("price");
	}

	String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
