/*
 * Keeps one user id in the preference store named by USER_STORE and normalises it on save. Reads
 * return an empty string when no id is set, so hasUserId is false before any save and after
 * removal.
 */
package com.talvato.android.quinoa.lib;

import android.content.SharedPreferences;

import com.google.common.base.Strings;

/**
 * Simple storage of the users email address
 */
public class UserDataManager {

    final static String USER_STORE = "QuinoaUser";
    final static String USER_ID_KEY = "user_email";

    private SharedPreferences mReader;

    public UserDataManager(QuinoaContext quinoaContext) {

        mReader = quinoaContext.getSharedPreferences(USER_STORE);
    }

    public boolean saveUserId(final String emailToSave) {
        final SharedPreferences.Editor writer = mReader.edit();

        writer.putString(USER_ID_KEY, emailToSave.replaceAll(" ", "").toLowerCase());

        writer.commit();

        return true;
    }

    public void removeUserId() {

        final SharedPreferences.Editor writer = mReader.edit();

        writer.remove(USER_ID_KEY);

        writer.commit();
    }

    public String getUserId() {

        return mReader.getString(USER_ID_KEY, "");
    }

    public boolean hasUserId() {
        return !Strings.isNullOrEmpty(getUserId());
    }
}
