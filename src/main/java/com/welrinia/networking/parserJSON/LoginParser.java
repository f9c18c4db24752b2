/*
 * Parses a login or sign-up response into a LoginModel and caches personal fields for sponsored
 * tracking. When the optional "lastAppDeviceAccount" object is present, its points snapshots, app
 * level (via AppLevelParser), identity and referral code are required. Address, city, state, zip,
 * birth date, gender and phone are copied and cached only when present. Top-level gender,
 * responseType, the result strings and the first error follow, then the shared referral points.
 * Null input is a network problem; any JSONException is a parsing problem, with earlier fields
 * kept.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.networking.model.PointsSnapshotModel;
import com.welrinia.other.CacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends CommonParser {
    public static String TAG_RESPONSETYPE = "responseType";
    public static String TAG_USER_ID = "userID";
    public static String TAG_ERRORS = "errors";
    public static String TAG_SIGNUP_RESULT = "signUpResult";
    public static String TAG_LOGIN_RESULT = "loginResult";
    public static String TAG_FIRST_NAME = "firstName";
    public static String TAG_LAST_NAME = "lastName";
    public static String TAG_ADDRESS = "address";
    public static String TAG_ADDRESS2 = "address2";
    public static String TAG_ADDRESS2_TYPE = "address2Type";
    public static String TAG_CITY = "city";
    public static String TAG_STATE = "state";
    public static String TAG_ZIP = "zip";
    public static String TAG_DOB = "dob";
    public static String TAG_GENDER = "gender";
    public static String TAG_PHONE = "phone";
    public static String TAG_CATEGORY = "category";
    public static String TAG_PROVIDER = "provider";
    public static String TAG_POINTS = "points";
    public static String TAG_ROUND_NUMBER = "roundNumber";
    public static String TAG_REFERRAL_CODE = "referralCode";
    public static String TAG_APP_USER_POINTS_SNAPSHOTS = "appUserPointsSnapshots";
    public static String TAG_LAST_APP_DEVICE_ACCOUNT = "lastAppDeviceAccount";
    public static String TAG_APP_LEVEL = "appLevel";

    /**
     * All four keys are required, so a single incomplete snapshot fails the whole login parse.
     */
    private static PointsSnapshotModel parsePointsSnapshot(JSONObject jo) throws JSONException {
        PointsSnapshotModel pointsSnapshotModel = new PointsSnapshotModel();
        pointsSnapshotModel.category = jo.getString(TAG_CATEGORY);
        pointsSnapshotModel.provider = jo.getString(TAG_PROVIDER);
        pointsSnapshotModel.points = jo.getInt(TAG_POINTS);
        pointsSnapshotModel.roundNumber = jo.getInt(TAG_ROUND_NUMBER);
        return pointsSnapshotModel;
    }


    public static void parse(LoginModel loginModel, JSONObject jo) {
        if (jo == null) {
            loginModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        // Set before parsing so that only the catch block can change it to a parsing problem.
        loginModel.errorCode = CommonModel.SUCCESS;
        try {

            // Without lastAppDeviceAccount, no account, snapshot or sponsored field is touched,
            // and the parse can still succeed on the top-level keys alone.
            if (jo.has(TAG_LAST_APP_DEVICE_ACCOUNT)) {
                JSONObject lastAppDeviceAccount = jo.getJSONObject(TAG_LAST_APP_DEVICE_ACCOUNT);

                // Once the account object exists, the snapshots array is required. Snapshots are
                // appended to pointsSnapshotModelArray in array order, and an empty array adds
                // none.
                JSONArray pointsSnapshotsArray = lastAppDeviceAccount.getJSONArray(TAG_APP_USER_POINTS_SNAPSHOTS);
                for (int i = 0; i < pointsSnapshotsArray.length(); i++) {
                    JSONObject pointsSnapshotJO = pointsSnapshotsArray.getJSONObject(i);
                    PointsSnapshotModel pointsSnapshotModel = parsePointsSnapshot(pointsSnapshotJO);
                    loginModel.pointsSnapshotModelArray.add(pointsSnapshotModel);
                }

                JSONObject appLevelJSONObject = lastAppDeviceAccount.getJSONObject(TAG_APP_LEVEL);
                // The app level is parsed by AppLevelParser with a null second argument. A
                // JSONException from it propagates to the catch below like any other missing key.
                loginModel.appLevelModel = AppLevelParser.parseAppLevel(appLevelJSONObject, null);

                // userID, firstName, lastName and referralCode are required whenever the account
                // object is present.
                loginModel.userID = lastAppDeviceAccount.getInt(TAG_USER_ID);
                loginModel.firstName = lastAppDeviceAccount.getString(TAG_FIRST_NAME);
                loginModel.lastName = lastAppDeviceAccount.getString(TAG_LAST_NAME);

				/* referral code */
                loginModel.referralCode = lastAppDeviceAccount.getString(TAG_REFERRAL_CODE);

		    		/*
					   SPONSORED TRACKING
					   -- CACHE EACH FIELD THAT IS PRESENT AND NOT NULL
				    */
                if (lastAppDeviceAccount.has(TAG_ADDRESS) && !lastAppDeviceAccount.isNull(TAG_ADDRESS)) {
                    loginModel.address = lastAppDeviceAccount.getString(TAG_ADDRESS);
                    // The address keys written here are the same ones SponsoredStatusParser
                    // writes, so whichever response is parsed later determines the cached value.
                    CacheManager.putString("SPONSORED_ADDRESS", loginModel.address, true);
                }
                if (lastAppDeviceAccount.has(TAG_ADDRESS2) && !lastAppDeviceAccount.isNull(TAG_ADDRESS2)) {
                    loginModel.address2 = lastAppDeviceAccount.getString(TAG_ADDRESS2);
                    CacheManager.putString("SPONSORED_ADDRESS2", loginModel.address2, true);
                }
                if (lastAppDeviceAccount.has(TAG_ADDRESS2_TYPE) && !lastAppDeviceAccount.isNull(TAG_ADDRESS2_TYPE)) {
                    loginModel.address2Type = lastAppDeviceAccount.getString(TAG_ADDRESS2_TYPE);
                    CacheManager.putString("SPONSORED_ADDRESS2_TYPE", loginModel.address2Type, true);
                }
                if (lastAppDeviceAccount.has(TAG_CITY) && !lastAppDeviceAccount.isNull(TAG_CITY)) {
                    loginModel.city = lastAppDeviceAccount.getString(TAG_CITY);
                    CacheManager.putString("SPONSORED_CITY", loginModel.city, true);
                }
                if (lastAppDeviceAccount.has(TAG_STATE) && !lastAppDeviceAccount.isNull(TAG_STATE)) {
                    loginModel.state = lastAppDeviceAccount.getString(TAG_STATE);
                    CacheManager.putString("SPONSORED_STATE", loginModel.state, true);
                }
                if (lastAppDeviceAccount.has(TAG_ZIP) && !lastAppDeviceAccount.isNull(TAG_ZIP)) {
                    loginModel.zip = lastAppDeviceAccount.getString(TAG_ZIP);
                    CacheManager.putString("SPONSORED_ZIPCODE", loginModel.zip, true);
                }
                if (lastAppDeviceAccount.has(TAG_DOB) && !lastAppDeviceAccount.isNull(TAG_DOB)) {
                    loginModel.dob = lastAppDeviceAccount.getString(TAG_DOB);
                    CacheManager.putString("SPONSORED_DOB", loginModel.dob, true);
                }
                if (lastAppDeviceAccount.has(TAG_GENDER) && !lastAppDeviceAccount.isNull(TAG_GENDER)) {
                    loginModel.gender = lastAppDeviceAccount.getString(TAG_GENDER);
                    // Exactly "M" becomes "male", and every other string, such as "F", "m" or "",
                    // becomes "female".
                    if ("M".equals(loginModel.gender)) {
                        loginModel.gender = "male";
                    } else {
                        loginModel.gender = "female";
                    }
                    CacheManager.putString("SPONSORED_GENDER", loginModel.gender, true);
                }
                if (lastAppDeviceAccount.has(TAG_PHONE) && !lastAppDeviceAccount.isNull(TAG_PHONE)) {
                    // The phone is stored on the model whatever its length; only caching depends
                    // on the check, so "0123456789" is cached while a 12-character number is not.
                    loginModel.phone = lastAppDeviceAccount.getString(TAG_PHONE);
                    if (loginModel.phone.length() == 10) { // only cache a phone of exactly 10 characters
                        CacheManager.putString("SPONSORED_PHONE", loginModel.phone, true);
                    }
                }
            }
            // Top-level gender is handled after the account block, so when both are present this
            // value overwrites the model field and the cached SPONSORED_GENDER. It uses the same
            // mapping: "M" becomes "male", anything else "female".
            if (jo.has(TAG_GENDER) && !jo.isNull(TAG_GENDER)) {
                loginModel.gender = jo.getString(TAG_GENDER);
                if ("M".equals(loginModel.gender)) {
                    loginModel.gender = "male";
                } else {
                    loginModel.gender = "female";
                }
                CacheManager.putString("SPONSORED_GENDER", loginModel.gender, true);
            }
            /*
                   RESPONSE TYPE
             */
            loginModel.responseType = jo.getString(TAG_RESPONSETYPE);
            // loginResult and signUpResult are optional, and each model field keeps its previous
            // value when its key is absent.
            if (jo.has(TAG_LOGIN_RESULT)) {
                loginModel.loginResult = jo.getString(TAG_LOGIN_RESULT);
            }
            if (jo.has(TAG_SIGNUP_RESULT)) {
                loginModel.signUpResult = jo.getString(TAG_SIGNUP_RESULT);
            }
            if (jo.has(TAG_ERRORS)) {
                JSONArray ja = jo.getJSONArray(TAG_ERRORS);
                // Only the first error message is kept. An empty "errors" array makes getString(0)
                // throw, turning the whole result into a parsing problem.
                loginModel.error = ja.getString(0);
            }
            // Referral points come last, so their absence flags a parsing problem after every
            // login field has been filled.
            LoginParser.parseCommon(jo);
        } catch (JSONException e) {
            loginModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
