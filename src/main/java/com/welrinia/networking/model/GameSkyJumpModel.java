/*
 * Offer entry for the sky-jump game with two text fields; the constructor sets its type.
 */
package com.welrinia.networking.model;

import android.text.TextUtils;

import java.io.Serializable;

public class GameSkyJumpModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -2283858944845431594L;
	
	public GameSkyJumpModel() {
		type = OFFER_TYPE_GAME_SKY_JUMP;
	}

	public String text1;
	public String text2;

	/**
	 * Compares the text fields of this offer kind.
	 */
	public boolean same(Object object) {
		GameSkyJumpModel gameSkyJumpModel = (GameSkyJumpModel) object;
		// TextUtils.equals treats two nulls as equal, so two entries with no texts are the same.
		// hashCode is inherited and does not look at the texts.
		return TextUtils.equals(text1, gameSkyJumpModel.text1) && TextUtils.equals(text2, gameSkyJumpModel.text2);
	}
}
