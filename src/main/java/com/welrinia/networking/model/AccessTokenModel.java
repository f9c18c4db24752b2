/*
 * Carries the user ID, token, expiry text, response type and a timestamp from an access-token
 * reply, plus a success constant and a 600-second timeout.
 */
package com.welrinia.networking.model;

public class AccessTokenModel extends CommonModel {
	private static final long serialVersionUID = -7390146441459864983L;
	public static final String SUCCESS_RESPONSE_TYPE = "Success";
	public static final long EXPIRATION_TIMEOUT_SECONDS = 600;
	
	public int userID;
	public String token;
	public String expTime;
	public String responseType;
	public long timestamp;
}
