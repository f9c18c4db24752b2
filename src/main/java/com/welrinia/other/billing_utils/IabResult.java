package com.welrinia.other.billing_utils;

/**
 * Outcome of a billing call: the service's response code (0 is success).
 */
public class IabResult {
	private int mResponse;

	public IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}
}
