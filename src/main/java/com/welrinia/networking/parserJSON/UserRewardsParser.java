/*
 * Fills a UserRewardsModel from the userRewards JSON array, building one UserRewardModel per
 * element through parseUserRewardModel. It then calls the inherited parseCommon on the whole
 * object. errorCode is set to success up front and is replaced if the input is null or reading
 * fails.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.UserRewardModel;
import com.welrinia.networking.model.UserRewardsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRewardsParser extends CommonParser{
	
	public static String TAG_USER_REWARDS = "userRewards";
	
	public static String TAG_TYPE = "type";
	public static String TAG_DOLLAR_VALUE = "dollarValue";
	public static String TAG_POINTS = "points";
	public static String TAG_DATE = "date";
	public static String TAG_STATUS = "status";
	
	/**
	 * type, dollarValue, date and status must all be present. Only points may be absent, and in
	 * that case the reward keeps its default points value.
	 */
	private static UserRewardModel parseUserRewardModel(JSONObject jObj) throws JSONException {
		UserRewardModel userReward = new UserRewardModel();
		
		userReward.type = jObj.getString(TAG_TYPE);
		userReward.dollarValue = jObj.getString(TAG_DOLLAR_VALUE);
		
		if (jObj.has(TAG_POINTS)) {
			userReward.points = jObj.getString(TAG_POINTS);
		}
		
		userReward.date = jObj.getString(TAG_DATE);
		userReward.status = jObj.getString(TAG_STATUS);
		
		return userReward;
	}
	
	public static void parse(UserRewardsModel model, JSONObject object) {
		if (null == object) {
			model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		} else {
			model.errorCode = CommonModel.SUCCESS;
			
			try {
				
				// A failure at any element stops the loop. Rewards added earlier stay in
				// model.rewards, and parseCommon is not called.
				JSONArray rewards = object.getJSONArray(TAG_USER_REWARDS);				
				for (int i = 0; i < rewards.length(); i++) {
					JSONObject jObj = rewards.getJSONObject(i);
					UserRewardModel reward = parseUserRewardModel(jObj);					
					model.rewards.add(reward);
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
