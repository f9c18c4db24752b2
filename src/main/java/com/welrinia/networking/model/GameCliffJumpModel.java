package com.welrinia.networking.model;

import java.io.Serializable;

public class GameCliffJumpModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 175487275958746324L;

	/**
	 * type 13 marks this offer kind.
	 */
	public GameCliffJumpModel() {
		type = 13;
	}

	public String text1;
	public String text2;

	/**
	 * Relies on inherited equals. text1 and text2 are not compared here.
	 */
	public boolean same(Object object) {
		GameCliffJumpModel gameCliffJumpModel = (GameCliffJumpModel) object;
		return equals(gameCliffJumpModel);
	}
}
