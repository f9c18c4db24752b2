// Stand-in for the Facebook SDK 3 SessionState: the states the app's session callbacks compare against.
package com.facebook;

public enum SessionState {
    CREATED, OPENED, OPENED_TOKEN_UPDATED, CLOSED, CLOSED_LOGIN_FAILED
}
