/*
 * Fills an address model from JSON: a required responseType, then optional errors, address lines
 * and location, with coordinates also stored through CacheManager when present. A null object
 * means a network problem and a JSON failure means a parsing problem. parseCommon runs only after
 * the model fields were read without error.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.AddressModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.other.CacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressParser extends CommonParser {
	static public String TAG_RESPONSETYPE = "responseType";
	static public String TAG_ERRORS = "errors";
	
	static public String TAG_LOCATION = "location";	
	static public String TAG_CITY = "city";
	static public String TAG_STATE = "state";
	static public String TAG_LAT = "lat";
	static public String TAG_LNG = "lng";
	static public String TAG_VALID_ADDRESS = "address";
	static public String TAG_ADDRESS2 = "address2";
	static public String TAG_ADDRESS2_TYPE = "address2Type";
	
	static public void parse(AddressModel result, JSONObject jsonObject) {
		if (jsonObject == null) {			
			result.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;		
		} else {
			result.errorCode = CommonModel.SUCCESS;
			
			try {
				// First parse all data into the model object
				result.responseType = jsonObject.getString(TAG_RESPONSETYPE);
				
				// Only the first errors entry is kept. An empty array makes getString(0) throw,
				// which marks the whole result as a parsing problem.
				if(jsonObject.has(TAG_ERRORS)) {
                    JSONArray errorsArray = jsonObject.getJSONArray(TAG_ERRORS);
                    result.error = errorsArray.getString(0);
                }

                // Each optional string is read only when present and not JSON null; otherwise the
                // model field is left as it was.
                if(jsonObject.has(TAG_VALID_ADDRESS) && !jsonObject.isNull(TAG_VALID_ADDRESS)) {
                    result.address = jsonObject.getString(TAG_VALID_ADDRESS);
                }

                if(jsonObject.has(TAG_ADDRESS2) && !jsonObject.isNull(TAG_ADDRESS2))
                    result.address2 = jsonObject.getString(TAG_ADDRESS2);

                if(jsonObject.has(TAG_ADDRESS2_TYPE) && !jsonObject.isNull(TAG_ADDRESS2_TYPE))
                    result.address2Type = jsonObject.getString(TAG_ADDRESS2_TYPE);

                // Once location is present, city and state are required. lat and lng are taken
                // only as a pair, so a location with just one of them updates neither the model
                // nor the cache.
                if (jsonObject.has(TAG_LOCATION)  && !jsonObject.isNull(TAG_LOCATION)) {
                    JSONObject jsonLocation = jsonObject.getJSONObject(TAG_LOCATION);

                    result.city = jsonLocation.getString(TAG_CITY);
                    result.state = jsonLocation.getString(TAG_STATE);

                    if(jsonLocation.has(TAG_LAT) && !jsonLocation.isNull(TAG_LAT) &&
                            jsonLocation.has(TAG_LNG) && !jsonLocation.isNull(TAG_LNG)) {
                        result.zipcodeLatitude = jsonLocation.getDouble(TAG_LAT);
                        result.zipcodeLongitude = jsonLocation.getDouble(TAG_LNG);
                        // Reached only after every earlier read succeeded, so a response that
                        // fails above leaves the cached location unchanged.
                        CacheManager.setCachedZipcodeLocation(result.zipcodeLatitude, result.zipcodeLongitude);
                    }
                }
				
			} catch (JSONException e) {
				result.errorCode = CommonModel.ERROR_PARSING_PROBLEM;	
				e.printStackTrace();
				Log.e("debug_tag", e.getMessage());
				// Returning here skips parseCommon for a response already marked as a parsing
				// problem.
				return;
			}

			// then parse the common tags; failures here do not mark the result as an error
			try {
				parseCommon(jsonObject);
			} catch (JSONException e) {
			}
		}
	}
}
