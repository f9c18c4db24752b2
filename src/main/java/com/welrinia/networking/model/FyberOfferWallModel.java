/*
 * Offer entry for a Fyber offer wall in a given round, with two texts. Both same() and hashCode
 * rest on roundNumber alone, and the texts are ignored.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class FyberOfferWallModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 1503716813796634351L;

	public FyberOfferWallModel() {
		type = OFFER_TYPE_FYBER_OFFER_WALL;
	}

	public int roundNumber;
	public String text1;
	public String text2;

	public boolean same(Object object) {
		FyberOfferWallModel fyberOfferWallModel = (FyberOfferWallModel) object;
		return roundNumber == fyberOfferWallModel.roundNumber;
	}
	
	@Override
	public int hashCode() {
		return roundNumber;
	}
}
