/*
 * Base for the networking models: each one carries an error code and an HTTP status code, with
 * named constants for error kinds and for the server's custom status codes 209 to 213.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class CommonModel implements Serializable {
	private static final long serialVersionUID = -5402480655933489737L;
	
	public static final int SUCCESS = 0;
	public static final int ERROR_NETWORK_PROBLEM = 1;
	public static final int ERROR_PARSING_PROBLEM = 2;
	public static final int HTTP_STATUS_CODE_OK = 200;
	public static final int HTTP_STATUS_CODE_UPDATE_APP = 209;
	public static final int HTTP_STATUS_CODE_POINTS_DISABLED = 210;
	public static final int HTTP_STATUS_CODE_USER_DISABLED = 211;
	public static final int HTTP_STATUS_CODE_USER_LOGGED_OUT = 212;
	public static final int HTTP_STATUS_CODE_LIMITED_ACCESS = 213;
	
	/**
	 * Defaults to 0, which equals SUCCESS.
	 */
	public int errorCode;
	/**
	 * FileUploader writes Integer.MIN_VALUE here when a request fails.
	 */
	public int httpStatusCode;
}
