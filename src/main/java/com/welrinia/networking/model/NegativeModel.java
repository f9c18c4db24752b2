/*
 * Offer entry with two texts and a direction flag that starts true, identified only by
 * negativeModelRoundNumber.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class NegativeModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -4096199060240821373L;

	public NegativeModel() {
		type = OFFER_TYPE_NEGATIVE;
	}
	
	public int negativeModelRoundNumber;
	public String text1;
	public String text2;
	public boolean directionLeft = true;
	
	/**
	 * Casts directly and compares round numbers. hashCode returns that number, so the texts and
	 * direction don't count.
	 */
	public boolean same(Object negativeModelObject) {
		NegativeModel negativeModel = (NegativeModel) negativeModelObject;
		return negativeModelRoundNumber == negativeModel.negativeModelRoundNumber;
	}
	
	@Override
	public int hashCode() {
		return negativeModelRoundNumber;
	}
}
