package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.RedemptionResultModel;

import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionResultParser extends CommonParser {
    public static String TAG_REDEMPTION_RESULT = "redemptionResult";

    public static void parse(RedemptionResultModel model, JSONObject jo) {
        if (jo == null) {
            model.errorCode = 1;
            return;
        }

        model.errorCode = 0;
        try {
            // Required. When it is missing, errorCode becomes 2 and parseCommon never runs.
            model.redemptionResult = jo.getString(TAG_REDEMPTION_RESULT);

            // A missing referral-points object also gives errorCode 2, with redemptionResult
            // already set.
            RedemptionResultParser.parseCommon(jo);
        } catch (JSONException e) {
            model.errorCode = 2;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
