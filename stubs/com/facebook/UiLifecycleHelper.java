// Stand-in for the Facebook SDK 3 UiLifecycleHelper: keeps an active session and hands its state changes to the
// screen's callback while the screen is resumed.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            Session.setActiveSession(new Session(mActivity));
        }
    }

    public void onResume() {
        Session.sCallbacks.add(mCallback);
    }

    public void onPause() {
        Session.sCallbacks.remove(mCallback);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        Session.sCallbacks.remove(mCallback);
    }
}
