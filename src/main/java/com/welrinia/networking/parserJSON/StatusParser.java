/*
 * Reads a generic status reply into a StatusModel: the required responseType, the first entry of
 * an optional "errors" array, then the shared referral points. Null input is a network problem and
 * any JSONException is a parsing problem.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.StatusModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusParser extends CommonParser {
    public static String TAG_RESPONSETYPE = "responseType";
    public static String TAG_ERRORS = "errors";

    public static void parse(StatusModel model, JSONObject jo) {
        if (jo == null) {
            model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        model.errorCode = CommonModel.SUCCESS;
        try {
            model.responseType = jo.getString(TAG_RESPONSETYPE);
            if (jo.has(TAG_ERRORS)) {
                JSONArray ja = jo.getJSONArray(TAG_ERRORS);
                // Only index 0 is kept; an empty array throws and marks the reply as a parsing
                // problem.
                model.error = ja.getString(0);
            }

            // Called last, so a reply lacking referral points is a parsing problem even when
            // responseType was read.
            StatusParser.parseCommon(jo);
        } catch (JSONException e) {
            model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
