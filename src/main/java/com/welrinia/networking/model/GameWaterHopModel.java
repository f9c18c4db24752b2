package com.welrinia.networking.model;

import java.io.Serializable;

public class GameWaterHopModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -6545983884288758565L;
	
	/**
	 * type 15 marks this offer kind.
	 */
	public GameWaterHopModel() {
		type = 15;
	}

	public String text1;
	public String text2;

	/**
	 * Relies on inherited equals. The text fields are not compared here.
	 */
	public boolean same(Object object) {
		GameWaterHopModel gameWaterHopModel = (GameWaterHopModel) object;
		return equals(gameWaterHopModel);
	}
}
