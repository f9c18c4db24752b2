/*
 * Copies the "redemptionResult" string of a redemption response into the model, then caches the
 * shared referral points. Null input is a network problem and a missing key is a parsing problem.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.RedemptionResultModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionResultParser extends CommonParser {
    public static String TAG_REDEMPTION_RESULT = "redemptionResult";

    public static void parse(RedemptionResultModel model, JSONObject jo) {
        if (jo == null) {
            model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        model.errorCode = CommonModel.SUCCESS;
        try {
            model.redemptionResult = jo.getString(TAG_REDEMPTION_RESULT);

            // Called after the result is stored, so a missing referral block flags a parsing
            // problem while the redemption string stays set.
            RedemptionResultParser.parseCommon(jo);
        } catch (JSONException e) {
            model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
