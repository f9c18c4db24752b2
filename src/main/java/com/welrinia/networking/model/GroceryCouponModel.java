/*
 * Serializable record of one grocery coupon: ID, category, SKU, value and its text, description,
 * image URL and expiry.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class GroceryCouponModel extends CommonModel implements Serializable {
	private static final long serialVersionUID = -6907311552396110603L;

	public int id;
	public int categoryId;
	public String sku;
	public float value;
	public String valueText;
	public String couponDescription;
	public String imageURL;
	public String expDate;
	
	@Override
	public boolean equals(Object couponObject) {
		GroceryCouponModel groceryCoupon = (GroceryCouponModel) couponObject;
		return groceryCoupon.id == id;
	}
	
	@Override
	public int hashCode() {
		return id;
	}
}
