/*
 * Turns a JSON response holding a chains array into ChainModel entries appended to the given
 * ChainsModel, using the network-problem, success and parsing-problem codes as the other parsers
 * do.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.ChainsModel;
import com.welrinia.networking.model.CommonModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChainsParser extends CommonParser {
	static public String TAG_CHAINS = "chains";
	
	static public String TAG_FAVORITE = "favorite";
	static public String TAG_CHAINID = "chainID";
	static public String TAG_STOREID = "storeID";
	static public String TAG_DEALCOUNT = "dealCount";
	static public String TAG_COUPONCOUNT = "couponCount";
	static public String TAG_TOTALDEALCOUNT = "totalDealCount";
	static public String TAG_STORENAME = "storeName";
	static public String TAG_STORELOGO = "storeLogo";
	static public String TAG_DEALSAVAILABLE = "dealsAvailable";
	static public String TAG_FLYERSAVAILABLE = "flyersAvailable";
	
	/**
	 * All ten tags are required, and flyersAvailable is stored in the field flyerAvailable; any
	 * missing or mistyped tag throws and abandons that chain.
	 */
	static private ChainModel parseChain(JSONObject jsonObject) throws JSONException {
		ChainModel chainModel = new ChainModel();
		
		chainModel.favorite = jsonObject.getInt(TAG_FAVORITE);		
		chainModel.chainID = jsonObject.getInt(TAG_CHAINID);
		chainModel.storeID = jsonObject.getString(TAG_STOREID);
		chainModel.dealCount = jsonObject.getInt(TAG_DEALCOUNT);
		chainModel.couponCount = jsonObject.getInt(TAG_COUPONCOUNT);
		chainModel.totalDealCount = jsonObject.getInt(TAG_TOTALDEALCOUNT);
		chainModel.storeName = jsonObject.getString(TAG_STORENAME);
		chainModel.storeLogo = jsonObject.getString(TAG_STORELOGO);
		chainModel.dealsAvailable = jsonObject.getInt(TAG_DEALSAVAILABLE);
		chainModel.flyerAvailable = jsonObject.getInt(TAG_FLYERSAVAILABLE);
		
		return chainModel;
	}
	
	static public void parse(ChainsModel result, JSONObject jsonObject) {
		if (jsonObject == null) {			
			result.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;		
		} else {
			result.errorCode = CommonModel.SUCCESS;
			
			try {
				// An empty array yields no chains and still counts as success.
				JSONArray jsonChains = jsonObject.getJSONArray(TAG_CHAINS);
				
				for (int i = 0; i < jsonChains.length(); i++) {
					JSONObject jsonChain = jsonChains.getJSONObject(i);
					
					ChainModel chainModel = parseChain(jsonChain);
					
					// Entries are appended to result.chains, which must already exist. If the
					// third of five chains fails, the first two stay in the list while errorCode
					// reports a parsing problem. Calling parse twice on one model adds the chains
					// twice.
					result.chains.add(chainModel);
				}
				
				// then parse the common tags
				parseCommon(jsonObject);
				
			} catch (JSONException e) {
				result.errorCode = CommonModel.ERROR_PARSING_PROBLEM;	
				e.printStackTrace();
				Log.e("debug_tag", e.getMessage());
			}
		}
	}
}
