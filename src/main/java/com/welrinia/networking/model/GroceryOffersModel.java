/*
 * Wraps a list of grocery coupons that starts empty.
 */
package com.welrinia.networking.model;

import java.util.ArrayList;

public class GroceryOffersModel extends CommonModel {
	public ArrayList<GroceryCouponModel> offers = new ArrayList<GroceryCouponModel>();
}
