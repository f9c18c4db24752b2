/*
 * Reads the single codeResult string from JSON into the model, then the common tags. A null object
 * is a network problem, and a missing codeResult or a parseCommon failure is a parsing problem.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CodeResultModel;
import com.welrinia.networking.model.CommonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CodeResultParser extends CommonParser {
	static public String TAG_CODE_RESULT = "codeResult";
	
	static public void parse(CodeResultModel codeResultModel, JSONObject jsonObject) {
		if (jsonObject == null) {			
			codeResultModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;		
		} else {
			codeResultModel.errorCode = CommonModel.SUCCESS;			
			
			try {
				// First parse all data into the model object
				codeResultModel.codeResult = jsonObject.getString(TAG_CODE_RESULT);
				
				// then parse the common tags
				parseCommon(jsonObject);
				
			} catch (JSONException e) {
				codeResultModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;	
				e.printStackTrace();
				Log.e("debug_tag", e.getMessage());
			}
		}
	}
}
