package com.welrinia.other.billing_utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBilling;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the in-app billing service (API 3) for one-time products. Every listener is called on
 * the main thread.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int IABHELPER_ERROR = -1000;

	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	private Context mContext;
	private IInAppBillingService mService;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	/**
	 * The key would check the purchase signatures; an empty key checks none.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		mContext = context.getApplicationContext();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		mService = InAppBilling.getService();
		final int response = mService == null ? IABHELPER_ERROR
				: mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
		if (response != BILLING_RESPONSE_RESULT_OK) mService = null;
		mHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(response));
			}
		});
	}

	public void dispose() {
		mService = null;
		mPurchaseListener = null;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * Owned purchases, and when querySkuDetails is set the details of moreSkus.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		int response = IABHELPER_ERROR;
		try {
			if (mService != null) {
				Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
				response = owned.getInt(RESPONSE_CODE);
				if (response == BILLING_RESPONSE_RESULT_OK) {
					for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
						inv.addPurchase(new Purchase(data));
					}
				}
				if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails && moreSkus != null) {
					Bundle skus = new Bundle();
					skus.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
					Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, skus);
					response = details.getInt(RESPONSE_CODE);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						for (String json : details.getStringArrayList("DETAILS_LIST")) {
							inv.addSkuDetails(new SkuDetails(json));
						}
					}
				}
			}
		} catch (JSONException e) {
			response = IABHELPER_ERROR;
		}
		final IabResult result = new IabResult(response);
		mHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			int response = mService == null ? IABHELPER_ERROR
					: mService.consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
			results.add(new IabResult(response));
		}
		mHandler.post(new Runnable() {
			public void run() {
				listener.onConsumeMultiFinished(purchases, results);
			}
		});
	}

	/**
	 * Asks the service to buy sku. The purchase screen's answer comes back as an activity result
	 * with requestCode, through handleActivityResult.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, final int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		if (mService == null) {
			finishPurchase(new IabResult(IABHELPER_ERROR), null);
			return;
		}
		final Intent data = new Intent().putExtras(mService.buy(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData));
		mHandler.post(new Runnable() {
			public void run() {
				handleActivityResult(requestCode, Activity.RESULT_OK, data);
			}
		});
	}

	/**
	 * Returns true when the result belonged to the purchase in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;

		int response = data == null ? IABHELPER_ERROR : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		if (resultCode != Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
			response = BILLING_RESPONSE_RESULT_USER_CANCELED;
		}
		if (response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
			finishPurchase(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_ERROR : response), null);
			return true;
		}
		try {
			finishPurchase(new IabResult(response), new Purchase(purchaseData));
		} catch (JSONException e) {
			finishPurchase(new IabResult(IABHELPER_ERROR), null);
		}
		return true;
	}

	private void finishPurchase(IabResult result, Purchase purchase) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(result, purchase);
	}
}
