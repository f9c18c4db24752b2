/*
 * Wraps the leaderboard's user entries in a list that starts empty instead of null.
 */
package com.welrinia.networking.model;

import java.util.ArrayList;

public class LeaderboardModel extends CommonModel {
	private static final long serialVersionUID = 8469769757028307072L;
	
	public ArrayList<LeaderboardUserModel> users = new ArrayList<LeaderboardUserModel>();
}
