/*
 * Offer entry that holds an ad View for a given round, tagged with its type and identified only by
 * roundNumber.
 */
package com.welrinia.networking.model;

import android.view.View;

public class MobFoxAdOfferModel extends OfferModel {
	private static final long serialVersionUID = 5658510556022309517L;

	public MobFoxAdOfferModel() {
		type = OFFER_TYPE_MOBFOX_OFFER;
	}

	public int roundNumber;
	public View adView;
	
	/**
	 * Compares round numbers only, and hashCode returns the same number; the View plays no part.
	 */
	public boolean same(Object object) {
		MobFoxAdOfferModel mobFoxAdOfferModel = (MobFoxAdOfferModel) object;
		return roundNumber == mobFoxAdOfferModel.roundNumber;
	}
	
	@Override
	public int hashCode() {
		return roundNumber;
	}
}
