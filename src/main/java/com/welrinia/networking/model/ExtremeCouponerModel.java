/*
 * Offer entry identified only by its coupon number, with two text fields, tagged with its type in
 * the constructor.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class ExtremeCouponerModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = 7886447712153668987L;

	public ExtremeCouponerModel() {
		type = OFFER_TYPE_EXTREME_COUPONER;
	}
	
	public int extremeCouponerCouponNumber;
	public String text1;
	public String text2;
	
	/**
	 * Despite its parameter name, the argument is cast to ExtremeCouponerModel. Only the coupon
	 * numbers are compared, and hashCode returns that number.
	 */
	public boolean same(Object bonusBoxesObject) {
		ExtremeCouponerModel extremeCouponerModel = (ExtremeCouponerModel) bonusBoxesObject;
		return extremeCouponerCouponNumber == extremeCouponerModel.extremeCouponerCouponNumber;
	}
	
	@Override
	public int hashCode() {
		return extremeCouponerCouponNumber;
	}
}
