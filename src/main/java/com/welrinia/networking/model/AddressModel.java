/*
 * Holds street, secondary line, city and state text, plus a zip-code latitude and longitude with a
 * boolean flag, on top of StatusModel's fields.
 */
package com.welrinia.networking.model;

public class AddressModel extends StatusModel {
	private static final long serialVersionUID = -3372341306188808992L;
	public String address;
	public String address2;
	public String address2Type;
	public String city;
	public String state;
	public boolean hasZipcodeLocation;
	public double zipcodeLatitude;
	public double zipcodeLongitude;
}
