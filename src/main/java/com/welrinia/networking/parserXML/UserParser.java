/*
 * Maps a user-profile response from an XML pull parser onto a UserModel in one pass over the
 * events. Each START_TAG's immediate text is copied: userID and appLevels as integers, and email,
 * the names and serverDatetime as strings, with serverDatetime stored unparsed in dateTime. Other
 * tag names are passed to the inherited parseCommon. errorCode starts at SUCCESS and is replaced
 * on a null parser or when an XML or read exception ends the loop.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.UserModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserParser extends CommonParser{

    /**
     * Fields set before an exception remain in userModel, since only errorCode is changed in the
     * catch blocks.
     */
    public static void parse(UserModel userModel, XmlPullParser parser) {
        if (parser == null) {
            userModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }
        userModel.errorCode = CommonModel.SUCCESS;

        String tagName;
        String text;
        try {
            int parseEvent = parser.getEventType();

            while (parseEvent != XmlPullParser.END_DOCUMENT) {

                if (parseEvent == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    // Reset for each tag so an empty element stores "" for string fields. For
                    // userID or appLevels it gives 0, through the caught NumberFormatException.
                    text = "";
                    if (parser.next() == XmlPullParser.TEXT) {
                        text = parser.getText();
                    }
                    if (tagName.equals(TAG_USERID)) {
                        try {
                            userModel.userID = Integer.parseInt(text);
                        } catch (NumberFormatException exception) {
                            userModel.userID = 0;
                        }
                    } else if (tagName.equals(TAG_EMAIL)) {
                        userModel.email = text;
                    } else if (tagName.equals(TAG_FIRST_NAME)) {
                        userModel.firstName = text;
                    } else if (tagName.equals(TAG_LAST_NAME)) {
                        userModel.lastName = text;
                    } else if (tagName.equals(TAG_SERVER_DATE_TIME)) {
                        userModel.dateTime = text;
                    } else if (tagName.equals(TAG_APP_LEVELS)) {
                        try {
                            userModel.appLevels = Integer.parseInt(text);
                        } catch (NumberFormatException exception) {
                            userModel.appLevels = 0;
                        }
                    } else {
                        parseCommon(tagName, parser);
                    }
                }

                // The text read above can already sit on a following START_TAG, and keeping it
                // avoids skipping that element. TEXT or END_TAG events are stepped over.
                parseEvent = parser.getEventType();
                if (parseEvent == XmlPullParser.START_TAG) {
                    //no need to call next to go to next tag yet
                } else {
                    parseEvent = parser.next();
                }
            }
        } catch (XmlPullParserException exception) {
            userModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        } catch (IOException exception) {
            userModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
        } catch (NumberFormatException exception) {
            userModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        }
    }

    public static String TAG_USERID = "userID";
    public static String TAG_EMAIL = "email";
    public static String TAG_FIRST_NAME = "firstName";
    public static String TAG_LAST_NAME = "lastName";
    public static String TAG_SERVER_DATE_TIME = "serverDatetime";

    public static String TAG_APP_LEVELS = "appLevels";
}
