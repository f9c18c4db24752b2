/*
 * Adds a bonus status string to StatusModel and names the value that marks it complete.
 */
package com.welrinia.networking.model;

public class BonusStatusModel extends StatusModel {
	private static final long serialVersionUID = 662587151819683436L;

	public static final String BONUS_STATUS_COMPLETE = "Complete";
	
	public String bonusStatus;
}
