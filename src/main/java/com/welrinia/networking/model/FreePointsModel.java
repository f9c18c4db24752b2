/*
 * Offer entry for free points, tagged with its type in the constructor. It carries two texts, a
 * multiplier and the swipes left after activation.
 */
package com.welrinia.networking.model;

import android.text.TextUtils;

import java.io.Serializable;

public class FreePointsModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -1563363733800685065L;
	
	public FreePointsModel() {
		type = OFFER_TYPE_FREE_POINTS;
	}

	public String text1;
	public String text2;
	public int multiplier;
	public int swipesLeftAfterActivation;

	/**
	 * Compares the text fields of this offer kind.
	 */
	public boolean same(Object freePointsObject) {
		FreePointsModel freePointsModel = (FreePointsModel) freePointsObject;
		return TextUtils.equals(text1, freePointsModel.text1) && TextUtils.equals(text2, freePointsModel.text2);
	}
	
	/**
	 * Sameness compares text1 and text2, but hashCode defers to the superclass, so the texts are
	 * not used for hashing here.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
