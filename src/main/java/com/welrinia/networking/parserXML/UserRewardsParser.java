/*
 * Collects a user's reward entries from an XML pull parser into a UserRewardsModel. At each
 * userReward START_TAG, parse lets parseUserRewardModel read that element's children into one
 * UserRewardModel, which is appended to rewards in document order. Other top-level tags go to the
 * inherited parseCommon. errorCode is SUCCESS unless the parser is null or an XML or read
 * exception stops the walk, and entries already added stay in the list.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.UserRewardModel;
import com.welrinia.networking.model.UserRewardsModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserRewardsParser extends CommonParser {

    /**
     * Begins one event past the opening userReward tag and stops on its END_TAG or END_DOCUMENT,
     * leaving the cursor there. type, dollarValue, points, date and status are all kept as raw
     * strings, so no number parsing happens here and empty elements simply give "". Unknown
     * children are read and ignored.
     */
    private static UserRewardModel parseUserRewardModel(XmlPullParser parser) throws IOException, XmlPullParserException {
        //called when "<userReward>" is parsed
        //reads data until it reaches "</userReward>" tag
        //returns parsed UserRewardModel object
        UserRewardModel userRewardModel = new UserRewardModel();
        int parseEvent = parser.next();

        while (!(parseEvent == XmlPullParser.END_TAG && parser.getName().equals(TAG_USER_REWARD)) && (parseEvent != XmlPullParser.END_DOCUMENT)) {

            if (parseEvent == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                String text = "";
                if (parser.next() == XmlPullParser.TEXT) {
                    text = parser.getText();
                }
                if (tagName.equals(TAG_TYPE)) {
                    userRewardModel.type = text;
                } else if (tagName.equals(TAG_DOLLAR_VALUE)) {
                    userRewardModel.dollarValue = text;
                } else if (tagName.equals(TAG_POINTS)) {
                    userRewardModel.points = text;
                } else if (tagName.equals(TAG_DATE)) {
                    userRewardModel.date = text;
                } else if (tagName.equals(TAG_STATUS)) {
                    userRewardModel.status = text;
                }
            }

            // A START_TAG reached while reading text stays for the next pass; anything else is
            // advanced once.
            parseEvent = parser.getEventType();
            if (parseEvent == XmlPullParser.START_TAG) {
                //no need to call next to go to next tag yet
            } else {
                parseEvent = parser.next();
            }
        }
        return userRewardModel;
    }

    public static void parse(UserRewardsModel userRewardsModel, XmlPullParser parser) {
        if (parser == null) {
            userRewardsModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }
        userRewardsModel.errorCode = CommonModel.SUCCESS;

        try {
            int parseEvent = parser.getEventType();

            while (parseEvent != XmlPullParser.END_DOCUMENT) {

                if (parseEvent == XmlPullParser.START_TAG) {

                    if (parser.getName().equals(TAG_USER_REWARD)) {
                        // parseUserRewardModel returns on the closing tag, which the step below
                        // then moves past.
                        UserRewardModel userRewardModel = parseUserRewardModel(parser);
                        userRewardsModel.rewards.add(userRewardModel);
                    } else if (!parseCommon(parser.getName(), parser)) {
                        parser.next();
                    }
                }

                parseEvent = parser.getEventType();
                if (parseEvent == XmlPullParser.START_TAG) {
                    //no need to call next to go to next tag yet
                } else {
                    parseEvent = parser.next();
                }
            }

        } catch (XmlPullParserException exception) {
            userRewardsModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        } catch (IOException exception) {
            userRewardsModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
        } catch (NumberFormatException exception) {
            userRewardsModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        }
    }

    public static String TAG_USER_REWARD = "userReward";
    public static String TAG_TYPE = "type";
    public static String TAG_DOLLAR_VALUE = "dollarValue";
    public static String TAG_POINTS = "points";
    public static String TAG_DATE = "date";
    public static String TAG_STATUS = "status";
}
