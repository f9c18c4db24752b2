// Stand-in for the SessionM SDK's SessionListener: the session events an app listens to.
package com.sessionm.api;

public interface SessionListener {
    void onSessionStateChanged(SessionM sessionM, SessionM.State state);

    void onSessionFailed(SessionM sessionM, int errorCode);

    void onUserUpdated(SessionM sessionM, User user);

    void onUnclaimedAchievement(SessionM sessionM, AchievementData achievementData);
}
