package com.welrinia.other.billing_utils;

import java.util.HashMap;
import java.util.Map;

/**
 * What a query found: product details and owned purchases, both by SKU.
 */
public class Inventory {
	private Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
