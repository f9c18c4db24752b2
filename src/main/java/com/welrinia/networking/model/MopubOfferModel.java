/*
 * Offer entry for a MoPub native ad round, holding the ad View, the NativeResponse, a renderer and
 * a tracked flag.
 */
package com.welrinia.networking.model;

import android.view.View;

import com.mopub.nativeads.MoPubNativeAdRenderer;
import com.mopub.nativeads.NativeResponse;

import java.io.Serializable;

public class MopubOfferModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 8524161937921676102L;

	public MopubOfferModel() {
		type = OFFER_TYPE_MOPUB;
	}

	public int mopubRoundNumber;
	public View adView;
	public NativeResponse nativeResponse;
	public MoPubNativeAdRenderer nativeAdRenderer;
	public boolean roundTracked;
	
	/**
	 * Sameness and hash rest on mopubRoundNumber alone, so the ad objects and roundTracked don't
	 * affect them.
	 */
	public boolean same(Object object) {
		MopubOfferModel mopubOfferModel = (MopubOfferModel) object;
		return mopubRoundNumber == mopubOfferModel.mopubRoundNumber;
	}
	
	@Override
	public int hashCode() {
		return mopubRoundNumber;
	}
}
