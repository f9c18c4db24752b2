/*
 * Serializable group of integer settings kept alongside a userID, one int per named category; no
 * logic.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class SettingsModel extends CommonModel implements Serializable {
    private static final long serialVersionUID = 5043099739021336105L;

    public int userID;
    public int newCoupons;
    public int favoriteCoupons;
    public int hotDeals;
    public int nearbyFavoriteStores;
    public int nearbyMalls;
}
