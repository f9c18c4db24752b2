package com.welrinia.networking.parserJSON;

import com.welrinia.other.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParser {
    public static final String TAG_INSTALLATION_POINTS = "installationPoints";
    public static final String TAG_APP_EARNED_POINTS = "earnedPoints";
    public static final String TAG_APP_FRIENDS = "referredFriends";
    public static final String TAG_APP_USER_REFERRAL_POINTS = "appUserReferralPoints";

    /**
     * Caches the three counts in turn. If a later key is missing or not an int, the earlier counts
     * are already written.
     */
    private static void parseUserReferralPoints(JSONObject jo) throws JSONException {
        CacheManager.putInt("POINTS_MANAGER_KEY_REFERRER_INSTALLATION_POINTS", jo.getInt(TAG_INSTALLATION_POINTS));
        CacheManager.putInt("POINTS_MANAGER_KEY_REFERRER_EARNED_POINTS", jo.getInt(TAG_APP_EARNED_POINTS));
        CacheManager.putInt("POINTS_MANAGER_KEY_REFERRER_FRIENDS", jo.getInt(TAG_APP_FRIENDS));
    }

    /**
     * Parses the referral points part shared by all responses and caches it.
     * @param jo
     * @return always false
     * @throws JSONException if the referral points can't be parsed
     */
    public static boolean parseCommon(JSONObject jo) throws JSONException {
        // Throws when "appUserReferralPoints" is missing, so every response passed here must carry
        // it.
        parseUserReferralPoints(jo.getJSONObject(TAG_APP_USER_REFERRAL_POINTS));
        return false;
    }
}
