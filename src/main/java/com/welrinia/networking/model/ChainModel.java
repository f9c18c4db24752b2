/*
 * Serializable record for one store chain: names, IDs, logo, favorite flag, coupon and deal
 * counts, two search markers, and two fields that can carry a Facebook native-ad or MoPub offer
 * model alongside the chain data.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class ChainModel extends CommonModel implements Serializable {
	private static final long serialVersionUID = 2876806996199985547L;
	
	public String storeName;
	public String storeID;
	public int chainID;
	public String storeLogo;
	public int favorite;
	public int couponCount;
	public int dealCount;
	public int totalDealCount;
	public int dealsAvailable;
	public int flyerAvailable;
	public boolean recentSearch;
	public boolean noRecentSearch;
	public FacebookNativeAdModel facebookNativeAdModel;
	public MopubOfferModel mopubOfferModel;
}
