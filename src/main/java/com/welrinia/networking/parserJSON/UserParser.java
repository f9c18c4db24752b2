/*
 * Copies the fields of a user JSON object into a UserModel, sets its errorCode, then passes the
 * object to the inherited parseCommon.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.UserModel;

import org.json.JSONException;
import org.json.JSONObject;

public class UserParser extends CommonParser{
	
	public static String TAG_USERID = "userID";
	
	public static String TAG_EMAIL = "email";
	
	public static String TAG_FIRST_NAME = "firstName";
	public static String TAG_LAST_NAME = "lastName";
	
	public static String TAG_SERVER_DATE_TIME = "serverDatetime";
	public static String TAG_APP_LEVELS = "appLevels";
	
	public static void parse(UserModel model, JSONObject object) {
		if (null == object) {
			model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		} else {
			model.errorCode = CommonModel.SUCCESS;
			
			try {
				// userID, serverDatetime and appLevels are required. A missing key throws, which
				// keeps any fields already copied and sets ERROR_PARSING_PROBLEM.
				model.userID = object.getInt(TAG_USERID);
				
				// isNull skips email both when the key is absent and when it holds JSON null,
				// while the has checks below accept a key that holds null.
				if (!object.isNull(TAG_EMAIL)) {
					model.email = object.getString(TAG_EMAIL);
				}
				
				if (object.has(TAG_FIRST_NAME)) {
					model.firstName = object.getString(TAG_FIRST_NAME);
				}
				
				if (object.has(TAG_LAST_NAME)) {
					model.lastName = object.getString(TAG_LAST_NAME);
				}
				
				model.dateTime = object.getString(TAG_SERVER_DATE_TIME);
				model.appLevels = object.getInt(TAG_APP_LEVELS);
				
				parseCommon(object);
				
			} catch (JSONException e) {
				model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
				e.printStackTrace();
				Log.e("debug_tag", e.getMessage());
			}
		}
	}

}
