/*
 * Parses a sponsored-tracking status reply: responseType, the first error, and optional address
 * fields. Each address value that is present and not null is cached under the same SPONSORED_ keys
 * LoginParser uses. The shared referral points are parsed in a separate second step, and a failure
 * there is ignored.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.SponsoredStatusModel;
import com.welrinia.other.CacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SponsoredStatusParser extends CommonParser {
    public static String TAG_RESPONSETYPE = "responseType";
    public static String TAG_ERRORS = "errors";
    public static String TAG_ADDRESS = "address";
    public static String TAG_ADDRESS2 = "address2";
    public static String TAG_ADDRESS2_TYPE = "address2Type";

    public static void parse(SponsoredStatusModel model, JSONObject jo) {
        if (jo == null) {
            model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        model.errorCode = CommonModel.SUCCESS;
        try {
            model.responseType = jo.getString(TAG_RESPONSETYPE);
            if (jo.has(TAG_ERRORS)) {
                JSONArray ja = jo.getJSONArray(TAG_ERRORS);
                // Only index 0 is kept, and an empty array throws, which marks the reply as a
                // parsing problem.
                model.error = ja.getString(0);
            }

            if (jo.has(TAG_ADDRESS) && !jo.isNull(TAG_ADDRESS)) {
                model.address = jo.getString(TAG_ADDRESS);
                CacheManager.putString("SPONSORED_ADDRESS", model.address, true);
            }
            if (jo.has(TAG_ADDRESS2) && !jo.isNull(TAG_ADDRESS2)) {
                model.address2 = jo.getString(TAG_ADDRESS2);
                CacheManager.putString("SPONSORED_ADDRESS2", model.address2, true);
            }
            if (jo.has(TAG_ADDRESS2_TYPE) && !jo.isNull(TAG_ADDRESS2_TYPE)) {
                model.address2Type = jo.getString(TAG_ADDRESS2_TYPE);
                CacheManager.putString("SPONSORED_ADDRESS2_TYPE", model.address2Type, true);
            }
        } catch (JSONException e) {
            model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
            // Returning here skips the referral step, so cached referral points are not updated
            // after a parsing failure.
            return;
        }

        try {
            // A missing or malformed referral block leaves errorCode at SUCCESS. Any values
            // parseCommon cached before it threw stay cached.
            SponsoredStatusParser.parseCommon(jo);
        } catch (JSONException e) {
            // do nothing
        }
    }
}
