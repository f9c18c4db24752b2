/*
 * Offer entry for the water-hop game with two text fields; the constructor sets its type.
 */
package com.welrinia.networking.model;

import android.text.TextUtils;

import java.io.Serializable;

public class GameWaterHopModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -6545983884288758565L;
	
	public GameWaterHopModel() {
		type = OFFER_TYPE_GAME_WATER_HOP;
	}

	public String text1;
	public String text2;

	/**
	 * Compares the text fields of this offer kind.
	 */
	public boolean same(Object object) {
		GameWaterHopModel gameWaterHopModel = (GameWaterHopModel) object;
		// Both texts must match, and null matches null through TextUtils.equals. No hashCode is
		// defined here, so it is inherited.
		return TextUtils.equals(text1, gameWaterHopModel.text1) && TextUtils.equals(text2, gameWaterHopModel.text2);
	}
}
