// Stand-in for the SessionM SDK's AchievementData: an achievement earned (nothing read from it).
package com.sessionm.api;

public class AchievementData {
}
