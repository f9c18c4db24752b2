/*
 * Result of a login or sign-up reply: result strings with named status constants, the user's
 * profile and address fields, referral code, point snapshots and level state, on top of
 * StatusModel's fields.
 */
package com.welrinia.networking.model;

import java.util.ArrayList;

public class LoginModel extends StatusModel {
	private static final long serialVersionUID = 785698031849370164L;

	public static final String STATUS_SUCCESS = "success";
	public static final String STATUS_INVALID_EMAIL = "invalidEmail";
	public static final String STATUS_NOT_REGISTER = "notRegistered";
	public static final String STATUS_REGISTERED_MATCHING = "registeredMatching";
	public static final String STATUS_REGISTERED_WRONG_PASSWORD = "registeredWrongPassword";

	public String signUpResult;
	public String loginResult;
	public String address;
	public String address2;
	public String address2Type;
	public String city;
	public String state;
	public String zip;
	public String phone;
	public String gender;
	public String firstName;
	public String lastName;
	public String dob;
	/**
	 * Starts at Integer.MIN_VALUE rather than 0, so a model that never received a user ID can be
	 * told apart from one holding ID 0.
	 */
	public int userID = Integer.MIN_VALUE;
	public String referralCode;

	/**
	 * Starts empty, while appLevelModel stays null until it is assigned.
	 */
	public ArrayList<PointsSnapshotModel> pointsSnapshotModelArray = new ArrayList<PointsSnapshotModel>();
	public AppLevelModel appLevelModel;
}
