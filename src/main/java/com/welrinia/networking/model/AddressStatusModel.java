/*
 * Adds an order response string to StatusModel, with the value that marks success as a constant.
 */
package com.welrinia.networking.model;

public class AddressStatusModel extends StatusModel {
	private static final long serialVersionUID = 662587151819683436L;
	
	public static final String ORDER_SUCCESS_RESPONSE = "Success";
	
	public String orderResponse;
}
