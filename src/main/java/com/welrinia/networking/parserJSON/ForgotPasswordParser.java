/*
 * Copies the "emailLinkResult" string of a forgot-password response into the model and caches the
 * shared referral points. A null response is a network problem and a missing key is a parsing
 * problem.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.ForgotPasswordResultModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordParser extends CommonParser {
    public static String TAG_EMAIL_LINK_RESULT = "emailLinkResult";

    public static void parse(ForgotPasswordResultModel model, JSONObject jo) {
        if (jo == null) {
            model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        model.errorCode = CommonModel.SUCCESS;
        try {
            model.emailLinkResult = jo.getString(TAG_EMAIL_LINK_RESULT);

            // Runs after emailLinkResult is stored, so a missing referral block marks a parsing
            // problem but keeps the string.
            ForgotPasswordParser.parseCommon(jo);
        } catch (JSONException e) {
            model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
