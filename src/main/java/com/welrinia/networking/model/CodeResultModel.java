/*
 * Holds the result string of a code check, one of three named values, and defaults to the invalid
 * value.
 */
package com.welrinia.networking.model;

public class CodeResultModel extends CommonModel {
	private static final long serialVersionUID = -3509309829514811101L;
	
	public static final String CODE_RESULT_VALID = "valid";
	public static final String CODE_RESULT_INVALID = "invalid";
	public static final String CODE_RESULT_REDEEM = "redeemed";

	public String codeResult = CODE_RESULT_INVALID;
}
