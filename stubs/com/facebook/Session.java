// Stand-in for the Facebook SDK 3 Session: a sign-in session for one identity, read on opening from the
// system property facebook.identity (a JSON object like the Graph "me" reply, with an optional "friends" array).
package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    static final String DEFAULT_IDENTITY = "{\"id\":\"100000000000001\",\"email\":\"facebook.user@example.com\","
            + "\"first_name\":\"Sam\",\"last_name\":\"Taylor\",\"gender\":\"female\",\"age_range\":{\"min\":21}}";

    /** Callbacks of the UiLifecycleHelpers now resumed; they follow the active session. */
    static final List<StatusCallback> sCallbacks = new ArrayList<StatusCallback>();

    private static Session sActiveSession;

    private SessionState mState = SessionState.CREATED;
    JSONObject mIdentity;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return sActiveSession;
    }

    public static void setActiveSession(Session session) {
        sActiveSession = session;
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isClosed() {
        return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
    }

    public void closeAndClearTokenInformation() {
        mIdentity = null;
        setState(SessionState.CLOSED, null);
    }

    public boolean isOpened() {
        return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
    }

    /** Signs in the configured identity, as the login dialog would after the user accepted (LoginButton). */
    public void open() {
        try {
            mIdentity = new JSONObject(System.getProperty("facebook.identity", DEFAULT_IDENTITY));
            setState(SessionState.OPENED, null);
        } catch (JSONException e) {
            setState(SessionState.CLOSED_LOGIN_FAILED, e);
        }
    }

    private void setState(final SessionState state, final Exception exception) {
        mState = state;
        final List<StatusCallback> callbacks = new ArrayList<StatusCallback>(sCallbacks);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (StatusCallback callback : callbacks) {
                callback.call(this, state, exception);
            }
        });
    }
}
