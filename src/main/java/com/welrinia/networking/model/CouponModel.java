/*
 * Offer entry for a coupon or sponsored deal, carrying deal text, prices, links, ad-tracking IDs
 * and a sponsored offer kind. It is identified by dealID, merID and chainID. The constructor tags
 * the type and sets value to a default of 0.1.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class CouponModel extends OfferModel implements Serializable {
	private static final long serialVersionUID = -1069048838947192716L;

	public CouponModel() {
		type = OFFER_TYPE_COUPON;
		// DEFAULT_SPONS_VALUE is declared below the constructor, but as a static constant it is
		// already set when any instance is built.
		value = DEFAULT_SPONS_VALUE;
	}
	
	public long dealID;
	public int merID;
	public String couponTitle;
	public String couponLink;
	public String description;
	public String link;
	public String salePrice;
	public String originalPrice;
	public String logoPath;
	public String category;
	public int sponsoredDeal;
	public String sponsoredLink;
	public String processFields;
	public String finePrint;
	public String redeemURL;
	public String requiredFields;
	public int web;
	public String shippingPrice;
	public String subCategory;
	public String placementID;
	public String creativeID;

	public String adDealID;
	public String adQuireOfferUUID;
	public String sessionUUID;
	public long tiburonOfferID;
	public long tiburonUniqueHitKey;
	public String tiburonUniqueKey;
	
	public String barcode;
	public String dataUseURL;
	public int incentivized;
	public String offerID;
	public SponsOfferType offerType;
	public String privacyPolicyURL;
	public String provider;
	public int spons;
	public double value;
	
	private static final double DEFAULT_SPONS_VALUE = 0.1;
	
	public boolean same(Object coupon) {
		CouponModel couponObject = (CouponModel) coupon;
		// Casts directly and compares the three IDs only; the descriptive fields don't count.
		return dealID == couponObject.dealID && merID == couponObject.merID && chainID == couponObject.chainID;
	}
	
	@Override
	public int hashCode() {
		// The sum is computed as a long because dealID is long, then truncated to int. For
		// example, dealID 4, merID 2 and chainID 1 give 12 + 22 + 23 = 57.
		return (int) (dealID * 3 + merID * 11 + chainID * 23);
	}
	
	public enum SponsOfferType {
		ZULILY, COUPON_QUEEN, TIBURON, OPTINTELLIGENCE, PURCHASE, ADQUIRE, OTHER
	}
}
