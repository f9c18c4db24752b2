/*
 * Fills a FlyerModel from the "store" object of a server response: store identity, position, rank
 * and vote counts, then one FlyerPage per numbered page. The shared referral points are cached
 * last through parseCommon. A null response means a network problem, and any JSONException means a
 * parsing problem, with fields read so far kept.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.FlyerModel;

import org.json.JSONException;
import org.json.JSONObject;

public class FlyerParser extends CommonParser {
    public static String TAG_STORENAME = "storeNm";
    public static String TAG_CHAINID = "chainID";
    public static String TAG_STOREALIAS = "strAlias";
    public static String TAG_ADDRESS = "address";
    public static String TAG_ZIPCODE = "zipCode";
    public static String TAG_LAT = "lat";
    public static String TAG_LNG = "lng";
    public static String TAG_CPQRANK = "cpqRank";
    public static String TAG_VOTEUP = "voteUp";
    public static String TAG_VOTEDOWN = "voteDown";
    public static String TAG_NUMFLYERPAGES = "numFlyerPages";
    public static String TAG_DEALSAVAILABLE = "dealsAvailable";
    public static String TAG_PAGE = "flyerPage";
    public static String TAG_VOTE = "flyerPageVote";
    public static String TAG_IMAGEURL = "imageURL";
    public static String TAG_USERVOTE = "userVote";

    public static String TAG_STORE = "store";

    public static void parse(FlyerModel fm, JSONObject jo) {
        if (jo == null) {
            fm.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        fm.errorCode = CommonModel.SUCCESS;
        try {
            JSONObject joFlyer = jo.getJSONObject(TAG_STORE);
            fm.storeName = joFlyer.getString(TAG_STORENAME);
            fm.chainID = joFlyer.getInt(TAG_CHAINID);
            fm.storeAlias = joFlyer.getString(TAG_STOREALIAS);
            fm.lat = joFlyer.getDouble(TAG_LAT);
            fm.lng = joFlyer.getDouble(TAG_LNG);
            fm.cpqRank = joFlyer.getInt(TAG_CPQRANK);
            fm.voteUp = joFlyer.getInt(TAG_VOTEUP);
            fm.voteDown = joFlyer.getInt(TAG_VOTEDOWN);
            // totalFlyerPages must be read before the loop, because it sets how many numbered page
            // keys are required.
            fm.totalFlyerPages = joFlyer.getInt(TAG_NUMFLYERPAGES);
            fm.dealsAvailable = joFlyer.getInt(TAG_DEALSAVAILABLE);

            // pages are keyed "flyerPage1", "flyerPageVote1", ... starting at 1
            for(int i=1; i <= fm.totalFlyerPages; i++) {
                // With totalFlyerPages = 3, the loop reads flyerPage1 to flyerPage3 and
                // flyerPageVote1 to flyerPageVote3, while a count of 0 or less adds no pages.
                // Pages are appended to fm.flyerPages, and if a page key is missing the parse
                // stops with the pages added so far left in the list.
                FlyerModel.FlyerPage fp = new FlyerModel.FlyerPage();
                fp.imageUrl = joFlyer.getString(TAG_PAGE+i);
                fp.userVote = joFlyer.getInt(TAG_VOTE+i);
                fm.flyerPages.add(fp);
            }

            // Runs after all pages are stored, so a missing referral block flags a parsing problem
            // while the flyer data stays filled.
            FlyerParser.parseCommon(jo);
        } catch (JSONException e) {
            fm.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
