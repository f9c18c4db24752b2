/*
 * Offer entry for a bonus-box round, tagged with its type in the constructor and identified only
 * by bonusRoundNumber.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class BonusBoxesModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 1038741980229203084L;
	
	public BonusBoxesModel() {
		type = OFFER_TYPE_BONUS_BOXES;
		// Every instance starts with ten box values, each 0.0f.
		boxValues = new float[10];
	}
	
	public int bonusRoundNumber;
	public float[] boxValues;
	public String text1;
	public String text2;
	
	/**
	 * Casts the argument directly and compares round numbers only, so the boxes and texts play no
	 * part. hashCode returns the same number, keeping the two consistent.
	 */
	public boolean same(Object bonusBoxesObject) {
		BonusBoxesModel bonusBoxesModel = (BonusBoxesModel) bonusBoxesObject;
		return bonusRoundNumber == bonusBoxesModel.bonusRoundNumber;
	}
	
	@Override
	public int hashCode() {
		return bonusRoundNumber;
	}
}
