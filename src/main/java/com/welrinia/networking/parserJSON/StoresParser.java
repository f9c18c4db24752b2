/*
 * Turns a JSON object holding a stores array into StoreModel entries appended to a StoresModel,
 * and records success or failure in the model's errorCode. parse walks the array and hands each
 * element to parseStore. It then passes the whole object to the inherited parseCommon, but only
 * after every store has been read.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.StoreModel;
import com.welrinia.networking.model.StoresModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresParser extends CommonParser{
	
	/**
	 * Key of the top-level array; if it is absent, getJSONArray throws and the model ends with
	 * ERROR_PARSING_PROBLEM.
	 */
	public static String TAG_STORES = "stores";
	
	public static String TAG_STORENAME = "storeName";
	public static String TAG_STOREID = "storeID";
	public static String TAG_CHAINID = "chainID";
	public static String TAG_STOREALIAS = "storeAlias";
	public static String TAG_ADDRESS = "address";
	public static String TAG_CITY = "city";
	public static String TAG_STATE = "state";
	public static String TAG_ZIPCODE = "zipcode";
	public static String TAG_LAT = "lat";
	/**
	 * Longitude is read from the JSON key lng into the model field lon.
	 */
	public static String TAG_LON = "lng";
	
	/**
	 * Every key is read with a throwing getter, so one missing value, or a chainID, lat or lng
	 * that can't be read as a number, aborts the whole parse.
	 */
	private static StoreModel parseStore(JSONObject jObj) throws JSONException {
		StoreModel storeModel = new StoreModel();
		
		storeModel.storeName = jObj.getString(TAG_STORENAME);
		storeModel.storeID = jObj.getString(TAG_STOREID);
		storeModel.chainID = jObj.getInt(TAG_CHAINID);
		storeModel.storeAlias = jObj.getString(TAG_STOREALIAS);
		storeModel.address = jObj.getString(TAG_ADDRESS);
		storeModel.city = jObj.getString(TAG_CITY);
		storeModel.state = jObj.getString(TAG_STATE);
		storeModel.zipcode = jObj.getString(TAG_ZIPCODE);
		storeModel.lat = jObj.getDouble(TAG_LAT);
		storeModel.lon = jObj.getDouble(TAG_LON);
		
		return storeModel;
	}
	
	public static void parse(StoresModel model, JSONObject object) {
		if (null == object) {
			model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		} else {
			model.errorCode = CommonModel.SUCCESS;
			
			try {
				// Stores parsed before a failure stay in model.stores, so under
				// ERROR_PARSING_PROBLEM the list may be partly filled, and parseCommon is skipped.
				JSONArray stores = object.getJSONArray(TAG_STORES);				
				for (int i = 0; i < stores.length(); i++) {
					JSONObject jObj = stores.getJSONObject(i);
					StoreModel store = parseStore(jObj);
					model.stores.add(store);
				}
				
				parseCommon(object);
				
			} catch (JSONException e) {
				model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
				e.printStackTrace();
				Log.e("debug_tag", e.getMessage());
			}
		}
	}
}
