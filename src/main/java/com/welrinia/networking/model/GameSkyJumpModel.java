package com.welrinia.networking.model;

import java.io.Serializable;

public class GameSkyJumpModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -2283858944845431594L;
	
	/**
	 * type 14 marks this offer kind.
	 */
	public GameSkyJumpModel() {
		type = 14;
	}

	public String text1;
	public String text2;

	/**
	 * Relies on inherited equals. The text fields are not compared here.
	 */
	public boolean same(Object object) {
		GameSkyJumpModel gameSkyJumpModel = (GameSkyJumpModel) object;
		return equals(gameSkyJumpModel);
	}
}
