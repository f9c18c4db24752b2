/*
 * Fills an access-token model from JSON. A null object marks a network problem. Otherwise the
 * result starts as success, and any missing or mistyped tag turns it into a parsing problem.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.AccessTokenModel;
import com.welrinia.networking.model.CommonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessTokenParser extends CommonParser {
	static public String TAG_RESPONSETYPE = "responseType";
	static public String TAG_TOKEN = "token";
	static public String TAG_VALUE = "value";
	static public String TAG_EXPDATETIME = "expDatetime";
	
	static public void parse(AccessTokenModel accessTokenModel, JSONObject jsonObject) {
		if (jsonObject == null) {			
			accessTokenModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;		
		} else {
			accessTokenModel.errorCode = CommonModel.SUCCESS;			
			
			try {
				// First parse all data into the model object
				accessTokenModel.responseType = jsonObject.getString(TAG_RESPONSETYPE);
				
				// Token value and expiry both sit inside the nested token object; the expiry is
				// kept as the raw string.
				JSONObject jsonToken = jsonObject.getJSONObject(TAG_TOKEN);
				accessTokenModel.token = jsonToken.getString(TAG_VALUE);
				accessTokenModel.expTime = jsonToken.getString(TAG_EXPDATETIME);
				
				// then parse the common tags
				parseCommon(jsonObject);
				
			} catch (JSONException e) {
				// Fields assigned before the failing tag keep their values, so only errorCode
				// tells whether they are complete; a failure inside parseCommon also lands here.
				accessTokenModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;	
				e.printStackTrace();
				Log.e("debug_tag", e.getMessage());
			}
		}
	}
}
