/*
 * Plain serializable record of a user's level state: swipe counts, per-symbol point values,
 * multipliers, current and total levels, prize limits and completion percent.
 */
package com.welrinia.networking.model;

import java.io.Serializable;

public class AppLevelModel extends CommonModel implements Serializable {
	private static final long serialVersionUID = -3583421180341352045L;

	public String machineOutput;
	public int swipesRequired;
	public int swipesGranted;
	public int dollarPoints;
	public int cartPoints;
	public int cart2Points;
	public int coinStackPoints;
	public int heartPoints;
	public int queenPoints;
	public int trophyPoints;
	public int doubleMultiplier;
	public int tripleMultiplier;
	public int currentLevel;
	public int maxPrizeThisLevel;
	public int maxPrizeNextLevel;
	public int rewardBoxPoints;
	public int prize;
	public int totalLevelsCount;
	/**
	 * This is a float, unlike the integer counts around it.
	 */
	public float completedSwipesPercent;
	/**
	 * These two flag-like fields are ints rather than booleans, and no value range is enforced
	 * here.
	 */
	public int atLastLevel;
	public int shownCongratulationsForLastLevel;
}
