/*
 * Offer entry for a video ad round, holding an AdColony video ad, an Intent and two texts, tagged
 * with its type in the constructor.
 */
package com.welrinia.networking.model;

import android.content.Intent;

import com.jirbo.adcolony.AdColonyVideoAd;

import java.io.Serializable;

public class FyberVideoModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 1503716813796634351L;

	public FyberVideoModel() {
		type = OFFER_TYPE_FYBER_VIDEO;
	}

	public int roundNumber;
	public AdColonyVideoAd mAd;
	public Intent mIntent;
	public String text1;
	public String text2;

	/**
	 * Only roundNumber counts for sameness and hashCode; the ad and Intent objects are ignored.
	 */
	public boolean same(Object object) {
		FyberVideoModel fyberVideoModel = (FyberVideoModel) object;
		return roundNumber == fyberVideoModel.roundNumber;
	}
	
	@Override
	public int hashCode() {
		return roundNumber;
	}
}
