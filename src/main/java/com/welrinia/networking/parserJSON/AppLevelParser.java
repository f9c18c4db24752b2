/*
 * Reads level and slot-machine state from JSON into an AppLevelModel. parse unwraps the appLevel
 * object, hands it to parseAppLevel to fill the given model in place, then runs parseCommon on the
 * outer object. parseAppLevel can also be called on its own with a null model to get a fresh one.
 * Every tag is required: getInt and getString throw when a tag is missing or not convertible, and
 * parse turns that into a parsing problem.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.AppLevelModel;
import com.welrinia.networking.model.CommonModel;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLevelParser extends CommonParser {	
	static public String TAG_APP_LEVEL = "appLevel";
	
	static public String TAG_CURRENT_LEVEL = "currentLevel";
	static public String TAG_AT_LAST_LEVEL = "atLastLevel";
	static public String TAG_COMPLETED_SWIPES_PERCENT = "completedSwipesPercent";
	static public String TAG_SWIPES_REQUIRED = "swipesRequired";
	static public String TAG_SWIPES_GRANTED = "swipesGranted";
	
	static public String TAG_APP_SLOT_MACHINE = "appSlotMachine";
	
	static public String TAG_POINTS = "points";
    static public String TAG_COIN_STACK = "coinStack";
    static public String TAG_CART = "cart";
    static public String TAG_DOLLAR = "dollar";
    static public String TAG_QUEEN = "queen";
    static public String TAG_TROPHY = "trophy";
    static public String TAG_CART2 = "cart2";
    static public String TAG_HEART = "heart";
    static public String TAG_REWARD_BOX = "rewardBox";

    static public String TAG_MULTIPLIERS = "multipliers";
    static public String TAG_MUL_DOUBLE = "double";
    static public String TAG_MUL_TRIPLE = "triple";

    static public String TAG_PRIZE = "prize";
    static public String TAG_OUTPUT = "output";

    static public String TAG_MAXPRIZE_THIS_LEVEL = "maxPrizeThisLevel";
    static public String TAG_MAXPRIZE_NEXT_LEVEL = "maxPrizeNextLevel";

    /**
     * Fills and returns the model passed in, or a new one when it is null, so callers that supply
     * a model may ignore the return value. Fields are written in order, so an exception leaves the
     * earlier ones set and the later ones unchanged.
     */
    static public AppLevelModel parseAppLevel(JSONObject jsonObject, AppLevelModel appLevelModel) throws JSONException {
    	if (appLevelModel == null) {
    		appLevelModel = new AppLevelModel();
    	}
    	
        appLevelModel.currentLevel = jsonObject.getInt(TAG_CURRENT_LEVEL);
        appLevelModel.atLastLevel = jsonObject.getInt(TAG_AT_LAST_LEVEL);
        appLevelModel.completedSwipesPercent = jsonObject.getInt(TAG_COMPLETED_SWIPES_PERCENT);
        appLevelModel.swipesRequired = jsonObject.getInt(TAG_SWIPES_REQUIRED);
        appLevelModel.swipesGranted = jsonObject.getInt(TAG_SWIPES_GRANTED);
        
        // The slot machine object nests two groups beside its own prize, output and max-prize
        // fields: points with eight symbol values, and multipliers with double and triple. For
        // example,
        // {"points":{"coinStack":5,...},"multipliers":{"double":2,"triple":3},"prize":10,...} sets
        // coinStackPoints to 5, doubleMultiplier to 2 and prize to 10.
        JSONObject jsonAppSlotMachine = jsonObject.getJSONObject(TAG_APP_SLOT_MACHINE);
        JSONObject jsonPoints = jsonAppSlotMachine.getJSONObject(TAG_POINTS);
        
        appLevelModel.coinStackPoints = jsonPoints.getInt(TAG_COIN_STACK);
        appLevelModel.cartPoints = jsonPoints.getInt(TAG_CART);
        appLevelModel.dollarPoints = jsonPoints.getInt(TAG_DOLLAR);
        appLevelModel.queenPoints = jsonPoints.getInt(TAG_QUEEN);
        appLevelModel.trophyPoints = jsonPoints.getInt(TAG_TROPHY);
        appLevelModel.cart2Points = jsonPoints.getInt(TAG_CART2);
        appLevelModel.heartPoints = jsonPoints.getInt(TAG_HEART);
        appLevelModel.rewardBoxPoints = jsonPoints.getInt(TAG_REWARD_BOX);
        
        JSONObject jsonMultipliers = jsonAppSlotMachine.getJSONObject(TAG_MULTIPLIERS);
        
        appLevelModel.doubleMultiplier = jsonMultipliers.getInt(TAG_MUL_DOUBLE);
        appLevelModel.tripleMultiplier = jsonMultipliers.getInt(TAG_MUL_TRIPLE);
        
        appLevelModel.prize = jsonAppSlotMachine.getInt(TAG_PRIZE);
        appLevelModel.machineOutput = jsonAppSlotMachine.getString(TAG_OUTPUT);
        
        appLevelModel.maxPrizeThisLevel = jsonAppSlotMachine.getInt(TAG_MAXPRIZE_THIS_LEVEL);
        appLevelModel.maxPrizeNextLevel = jsonAppSlotMachine.getInt(TAG_MAXPRIZE_NEXT_LEVEL);
        
        return appLevelModel;
    }
	
	static public void parse(AppLevelModel result, JSONObject jsonObject) {
		if (jsonObject == null) {			
			result.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;		
		} else {
			result.errorCode = CommonModel.SUCCESS;
			
			try {
				// Level data sits one level down under appLevel, while parseCommon below reads the
				// outer object.
				JSONObject jsonResponse = jsonObject.getJSONObject(TAG_APP_LEVEL);
				
				parseAppLevel(jsonResponse, result);				
				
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
