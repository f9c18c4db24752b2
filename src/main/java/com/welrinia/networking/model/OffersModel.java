/*
 * Holds one parsed offers list with its list-level integer settings. The constructor starts the
 * list empty, sets nativePosition to 10 and swipePoints to 1, and leaves the remaining counters at
 * 0.
 */
package com.welrinia.networking.model;

import java.util.ArrayList;

public class OffersModel extends CommonModel {
    public ArrayList<OfferModel> offers;
    public int nativePosition;
    public int swipePoints;
    public int doublePoints;
    public int levels;
    public int multipliersEnabled;
    public int mopubAdsEnabled;
    public int negativeCoupon;

    public OffersModel() {
        super();
        nativePosition = 10;
        swipePoints = 1;
        doublePoints = 0;
        levels = 0;
        offers = new ArrayList<OfferModel>();
    }
}
