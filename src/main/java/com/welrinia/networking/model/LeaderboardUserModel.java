/*
 * One leaderboard row: display name, position, Facebook ID and points.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class LeaderboardUserModel extends CommonModel implements Serializable {
	private static final long serialVersionUID = 2354047396940732981L;

	public String name;
	public int position;
	public String facebookID;
	public int points;
}
