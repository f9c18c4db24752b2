/*
 * Turns a settings response read through an XML pull parser into a SettingsModel. A single loop
 * visits each START_TAG, reads the text that directly follows it, and stores userID and the five
 * preference values as integers; unknown tags go to the inherited parseCommon. The tagName and
 * text locals are reused across passes and reset for each tag. errorCode is set to SUCCESS before
 * the walk and replaced only if an XML or read exception ends it, leaving fields already parsed in
 * place.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.SettingsModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SettingsParser extends CommonParser{

    /**
     * A null parser marks ERROR_NETWORK_PROBLEM and returns without touching any setting field.
     */
    public static void parse(SettingsModel settingsModel, XmlPullParser parser) {
        if (parser == null) {
            settingsModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }
        settingsModel.errorCode = CommonModel.SUCCESS;

        String tagName;
        String text;
        try {
            int parseEvent = parser.getEventType();

            while (parseEvent != XmlPullParser.END_DOCUMENT) {

                if (parseEvent == XmlPullParser.START_TAG) {
                    tagName = parser.getName();
                    // Reset for each tag so an element with no text, like <hotDeals/>, yields ""
                    // rather than the previous tag's text.
                    text = "";
                    if (parser.next() == XmlPullParser.TEXT) {
                        text = parser.getText();
                    }
                    if (tagName.equals(TAG_USERID)) {
                        // Each integer field falls back to 0 when its text is empty or not a whole
                        // number, for example "" or "yes". One bad value therefore does not abort
                        // the remaining tags.
                        try {
                            settingsModel.userID = Integer.parseInt(text);
                        } catch (NumberFormatException exception) {
                            settingsModel.userID = 0;
                        }
                    } else if (tagName.equals(TAG_NEARBYFAVORITESTORES)) {
                        try {
                            settingsModel.nearbyFavoriteStores = Integer.parseInt(text);
                        } catch (NumberFormatException exception) {
                            settingsModel.nearbyFavoriteStores = 0;
                        }
                    } else if (tagName.equals(TAG_NEARBYMALLS)) {
                        try {
                            settingsModel.nearbyMalls = Integer.parseInt(text);
                        } catch (NumberFormatException exception) {
                            settingsModel.nearbyMalls = 0;
                        }
                    } else if (tagName.equals(TAG_NEWCOUPONS)) {
                        try {
                            settingsModel.newCoupons = Integer.parseInt(text);
                        } catch (NumberFormatException exception) {
                            settingsModel.newCoupons = 0;
                        }
                    } else if (tagName.equals(TAG_HOTDEALS)) {
                        try {
                            settingsModel.hotDeals = Integer.parseInt(text);
                        } catch (NumberFormatException exception) {
                            settingsModel.hotDeals = 0;
                        }
                    } else if (tagName.equals(TAG_FAVORITECOUPONS)) {
                        try {
                            settingsModel.favoriteCoupons = Integer.parseInt(text);
                        } catch (NumberFormatException exception) {
                            settingsModel.favoriteCoupons = 0;
                        }
                    } else {
                        parseCommon(tagName, parser);
                    }
                }
                // The text read may already have stepped onto a nested START_TAG, which is kept
                // for the next pass. Any other event is advanced once, for example from TEXT to
                // the closing END_TAG.
                parseEvent = parser.getEventType();
                if (parseEvent == XmlPullParser.START_TAG) {
                    //no need to call next to go to next tag yet
                } else {
                    parseEvent = parser.next();
                }
            }
        } catch (XmlPullParserException exception) {
            settingsModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        } catch (IOException exception) {
            settingsModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
        } catch (NumberFormatException exception) {
            settingsModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        }
    }

    public static String TAG_USERID = "userID";
    public static String TAG_NEARBYFAVORITESTORES = "nearbyFavoriteStores";
    public static String TAG_NEARBYMALLS = "nearbyMalls";
    public static String TAG_HOTDEALS = "hotDeals";
    public static String TAG_NEWCOUPONS = "newCoupons";
    public static String TAG_FAVORITECOUPONS = "favoriteCoupons";
}
