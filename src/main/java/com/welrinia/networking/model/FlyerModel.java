/*
 * Serializable record of a store flyer: store and location data, paging and result counts, vote
 * tallies, days left, and a list of page images with the user's vote on each.
 */
package com.welrinia.networking.model;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

public class FlyerModel extends CommonModel implements Serializable {
	private static final long serialVersionUID = -982484222916648304L;

	public String storeID;
	public String expirationDate;
	public int cpqRank;
	public String address;
	public String zipCode;

	public int chainID;
	public int offset;
	public int totalFlyerPages;
	public int totalPages;
	public ArrayList<FlyerPage> flyerPages = new ArrayList<FlyerPage>();

	public int totalResults;
	public String storeName;
	public int dealsAvailable;
	public double lng;
	public double lat;
	public int page;
	public int pageSize;
	public String storeAlias;
	public int daysLeft;
	public int voteUp;
	public int voteDown;
	
	/**
	 * Delegates to the static helper on OfferModel, so flyers and offers format the days-left text
	 * the same way.
	 */
	public String getRemainingTimeText(Context context) {
		return OfferModel.getRemainingTimeText(context, daysLeft);
	}

	/**
	 * The class is static, so a page object holds no reference to its flyer.
	 */
	public static final class FlyerPage implements Serializable {
		public String imageUrl;
		public int userVote;
	}
}
