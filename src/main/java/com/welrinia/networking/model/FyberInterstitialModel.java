/*
 * Offer entry that carries an Android Intent and two texts for a Fyber interstitial in a given
 * round. It is identified only by roundNumber.
 */
package com.welrinia.networking.model;

import android.content.Intent;

import java.io.Serializable;

public class FyberInterstitialModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 1503716813796634351L;

	public FyberInterstitialModel() {
		type = OFFER_TYPE_FYBER_INTERSTITIAL;
	}

	public int roundNumber;
	public Intent mIntent;
	public String text1;
	public String text2;

	/**
	 * Compares round numbers only. hashCode returns the same number, so the two agree.
	 */
	public boolean same(Object object) {
		FyberInterstitialModel fyberInterstitialModel = (FyberInterstitialModel) object;
		return roundNumber == fyberInterstitialModel.roundNumber;
	}
	
	@Override
	public int hashCode() {
		return roundNumber;
	}
}
