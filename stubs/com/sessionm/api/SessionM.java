// Stand-in for the SessionM SDK's SessionM: starting a session moves it to STARTED_ONLINE at once and
// tells the listener; logged actions record nothing.
package com.sessionm.api;

import android.content.Context;

public class SessionM {

    public enum State {
        STOPPED,
        STARTED_ONLINE;

        public boolean isStarted() {
            return this == STARTED_ONLINE;
        }
    }

    private static final SessionM INSTANCE = new SessionM();

    private SessionListener mListener;

    public static SessionM getInstance() {
        return INSTANCE;
    }

    public void setSessionListener(SessionListener listener) {
        mListener = listener;
    }

    public void startSession(Context context, String appId) {
        setState(State.STARTED_ONLINE);
    }

    public void logAction(String action) {
    }

    public void stopSession() {
        setState(State.STOPPED);
    }

    private void setState(State state) {
        if (mListener != null) {
            mListener.onSessionStateChanged(this, state);
        }
    }
}
