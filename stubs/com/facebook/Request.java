// Stand-in for the Facebook SDK 3 Request: "me" and "me/friends" answer from the identity signed in on the
// session (Session); any other path, or a session not open, answers as a failed request.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request {

    public interface Callback {
        void onCompleted(Response response);
    }

    private final Session mSession;
    private final String mGraphPath;
    private final Callback mCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mSession = session;
        mGraphPath = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        mCallback = callback;
    }

    public void executeAsync() {
        final JSONObject identity = mSession != null && mSession.isOpened() ? mSession.mIdentity : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject reply = null;
            if (identity != null && "me".equals(mGraphPath)) {
                reply = identity;
            } else if (identity != null && "me/friends".equals(mGraphPath)) {
                try {
                    JSONArray friends = identity.optJSONArray("friends");
                    reply = new JSONObject().put("data", friends != null ? friends : new JSONArray());
                } catch (JSONException e) {
                }
            }
            final JSONObject json = reply;
            mCallback.onCompleted(new Response(json == null ? null : () -> json));
        });
    }
}
