/*
 * Builds a leaderboard from the "clipOrSkip" array inside the response's "leaderboard" object.
 * Each element becomes a LeaderboardUserModel numbered by its place in the array, and the shared
 * referral points are cached afterwards. Null input is a network problem and any JSONException is
 * a parsing problem.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.LeaderboardModel;
import com.welrinia.networking.model.LeaderboardUserModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardParser extends CommonParser {
    public static String TAG_FACEBOOK_ID = "facebookID";
    public static String TAG_POINTS = "points";
    public static String TAG_NAME = "name";
    public static String TAG_LEADERBOARD = "leaderboard";
    public static String TAG_CLIP_OR_SKIP = "clipOrSkip";

    /**
     * facebookID, name and points are all required, so one incomplete entry throws and aborts the
     * whole leaderboard parse.
     */
    private static LeaderboardUserModel parseUser(JSONObject jo) throws JSONException {
        LeaderboardUserModel user = new LeaderboardUserModel();
        user.facebookID = jo.getString(TAG_FACEBOOK_ID);
        user.name = jo.getString(TAG_NAME);
        user.points = jo.getInt(TAG_POINTS);
        return user;

    }


    public static void parse(LeaderboardModel model, JSONObject jo) {
        if (jo == null) {
            model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        model.errorCode = CommonModel.SUCCESS;
        try {
            JSONObject joLeaderboard = jo.getJSONObject(TAG_LEADERBOARD);

            JSONArray usersArray = joLeaderboard.getJSONArray(TAG_CLIP_OR_SKIP);

            // Positions are 1-based and follow array order: index 0 gets position 1 and index 4
            // gets position 5. The array's order is therefore taken as the ranking.
            int pos = 1;
            for (int i = 0; i < usersArray.length(); i++) {
                JSONObject user = usersArray.getJSONObject(i);
                LeaderboardUserModel userModel = parseUser(user);
                userModel.position = pos;
                pos++;
                // Users are appended to model.users, and entries added before a failing element
                // remain in the list.
                model.users.add(userModel);
            }

            LeaderboardParser.parseCommon(jo);
        } catch (JSONException e) {
            model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
