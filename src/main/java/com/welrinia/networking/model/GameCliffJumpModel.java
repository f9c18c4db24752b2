/*
 * Offer entry for the cliff-jump game, tagged with its type in the constructor and compared by its
 * two text fields.
 */
package com.welrinia.networking.model;

import android.text.TextUtils;

import java.io.Serializable;

public class GameCliffJumpModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 175487275958746324L;

	/**
	 * There is no hashCode override here, so hashing comes from OfferModel rather than from the
	 * texts.
	 */
	public GameCliffJumpModel() {
		type = OFFER_TYPE_GAME_CLIFF_JUMP;
	}

	public String text1;
	public String text2;

	/**
	 * Called by inherited equals for type 13. Compares text1 and text2.
	 */
	public boolean same(Object object) {
		GameCliffJumpModel gameCliffJumpModel = (GameCliffJumpModel) object;
		return TextUtils.equals(text1, gameCliffJumpModel.text1) && TextUtils.equals(text2, gameCliffJumpModel.text2);
	}
}
