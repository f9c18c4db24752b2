/*
 * Holds the result of a password-reset request as one of three named strings: success, no or
 * facebookLogin.
 */
package com.welrinia.networking.model;

public class ForgotPasswordResultModel extends CommonModel {
	private static final long serialVersionUID = 7107282318884366742L;

	public static final String RESULT_SUCCESS = "success";
	public static final String RESULT_NO = "no";
	public static final String RESULT_FACEBOOK_LOGIN = "facebookLogin";
	
	public String emailLinkResult;
}
