/*
 * Offer entry that holds a Facebook NativeAd object for a given round, tagged with its type and
 * identified only by roundNumber.
 */
package com.welrinia.networking.model;

import com.facebook.ads.NativeAd;

import java.io.Serializable;

public class FacebookNativeAdModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 1180912928059216707L;

	public FacebookNativeAdModel() {
		type = OFFER_TYPE_FACEBOOK_NATIVE_AD;
	}

	public int roundNumber;
	public NativeAd mNativeAd;
	
	/**
	 * Round number alone decides sameness, matching hashCode, so two entries for one round count
	 * as the same whatever ad they hold.
	 */
	public boolean same(Object object) {
		FacebookNativeAdModel facebookNativeAdModel = (FacebookNativeAdModel) object;
		return roundNumber == facebookNativeAdModel.roundNumber;
	}
	
	@Override
	public int hashCode() {
		return roundNumber;
	}
}
