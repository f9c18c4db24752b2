/*
 * Reads five integer settings from the response's "appUserSettings" object into a SettingsModel,
 * then caches the shared referral points. Null input is a network problem, and a missing or
 * non-integer setting is a parsing problem.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.SettingsModel;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsParser extends CommonParser {
    public static String TAG_NEARBYFAVORITESTORES = "nearbyFavoriteStores";
    public static String TAG_NEARBYMALLS = "nearbyMalls";
    public static String TAG_HOTDEALS = "hotDeals";
    public static String TAG_NEWCOUPONS = "newCoupons";
    public static String TAG_FAVORITECOUPONS = "favoriteCoupons";
    public static String TAG_APPUSERSETTINGS = "appUserSettings";

    public static void parse(SettingsModel model, JSONObject jo) {
        if (jo == null) {
            model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        model.errorCode = CommonModel.SUCCESS;
        try {
            JSONObject joSettings = jo.getJSONObject(TAG_APPUSERSETTINGS);

            // All five keys are required and read in this order. If one fails, the settings read
            // before it stay on the model while errorCode reports a parsing problem.
            model.nearbyFavoriteStores = joSettings.getInt(TAG_NEARBYFAVORITESTORES);
            model.nearbyMalls = joSettings.getInt(TAG_NEARBYMALLS);
            model.newCoupons = joSettings.getInt(TAG_NEWCOUPONS);
            model.hotDeals = joSettings.getInt(TAG_HOTDEALS);
            model.favoriteCoupons = joSettings.getInt(TAG_FAVORITECOUPONS);

            // Runs only after all settings are read, so a missing referral block fails a response
            // whose settings were complete.
            SettingsParser.parseCommon(jo);
        } catch (JSONException e) {
            model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
