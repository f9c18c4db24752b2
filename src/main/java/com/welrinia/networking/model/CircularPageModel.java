/*
 * Offer entry for one page of a store circular, keyed like a circular plus the page number.
 */
package com.welrinia.networking.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CircularPageModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -9101860722694930213L;

	public CircularPageModel() {
		type = OFFER_TYPE_CIRCULAR_PAGE;
	}
	
	public String storeAlias;
	public int page;
	public int dealsAvailable;
	public int flyerAvailable;
	
	public boolean same(Object circularPage) {
		CircularPageModel circularPageModel = (CircularPageModel) circularPage;
		// Page is part of the match, so pages 1 and 2 of one circular are not the same, even when
		// store, date and chain agree.
		return TextUtils.equals(storeID, circularPageModel.storeID) && TextUtils.equals(expirationDate, circularPageModel.expirationDate) && chainID == circularPageModel.chainID && page == circularPageModel.page;
	}

	@Override
	public int hashCode() {
		int expirationDateHashCode = expirationDate != null ? expirationDate.hashCode() : 0;
		int storeIDHashCode = storeID != null ? storeID.hashCode() : 0;
		// Page gets its own multiplier, 13. For storeID hash 5, no date, page 2 and chainID 1, the
		// result is 15 + 0 + 26 + 23 = 64.
		return storeIDHashCode * 3 + expirationDateHashCode * 11 + page * 13 + chainID * 23;
	}
}
