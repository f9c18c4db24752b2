/*
 * Offer entry for a store circular, keyed by store ID, expiration date and chain ID, with the type
 * set in the constructor.
 */
package com.welrinia.networking.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CircularModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -9101860722694930213L;

	public CircularModel() {
		type = OFFER_TYPE_CIRCULAR;
	}

	public String storeAlias;
	public int dealsAvailable;
	public int flyerAvailable;

	/**
	 * TextUtils.equals treats two null strings as equal, so circulars with no store ID and no date
	 * still match on chain ID alone.
	 */
	public boolean same(Object circular) {
		CircularModel circularModel = (CircularModel) circular;
		return TextUtils.equals(storeID, circularModel.storeID) && TextUtils.equals(expirationDate, circularModel.expirationDate) && chainID == circularModel.chainID;
	}
	
	@Override
	public int hashCode() {
		// Null strings hash to 0, in line with same(). For example, storeID hash 5, no date and
		// chainID 2 give 5*3 + 0*11 + 2*23 = 61.
		int expirationDateHashCode = expirationDate != null ? expirationDate.hashCode() : 0;
		int storeIDHashCode = storeID != null ? storeID.hashCode() : 0;
		return storeIDHashCode * 3 + expirationDateHashCode * 11 + chainID * 23;
	}
}
