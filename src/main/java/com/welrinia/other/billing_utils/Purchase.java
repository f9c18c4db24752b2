package com.welrinia.other.billing_utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned product, from the service's purchase data (JSON with productId and purchaseToken).
 */
public class Purchase {
	private String mSku;
	private String mToken;

	Purchase(String purchaseData) throws JSONException {
		JSONObject o = new JSONObject(purchaseData);
		mSku = o.getString("productId");
		mToken = o.getString("purchaseToken");
	}

	String getSku() {
		return mSku;
	}

	String getToken() {
		return mToken;
	}
}
