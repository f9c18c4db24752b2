/*
 * Fills a LoginModel from an XML pull-parser stream in one forward pass. parse walks the events
 * until END_DOCUMENT and copies the text of known flat tags into the model. Each
 * appUserPointsSnapshot element goes to parsePointsSnapshot, which returns one PointsSnapshotModel
 * to append, and appLevel goes to AppLevelParser; any other tag name goes to the inherited
 * parseCommon. parse relies on parsePointsSnapshot returning with the shared cursor on the
 * snapshot's closing tag. XML and read exceptions are reported through errorCode rather than
 * thrown.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.LoginModel;
import com.welrinia.networking.model.PointsSnapshotModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoginParser extends CommonParser {

    /**
     * Consumes events from just after an opening appUserPointsSnapshot tag up to its matching
     * END_TAG or END_DOCUMENT, and returns with the cursor on that closing event so the caller can
     * step past it. Only category, provider, points and roundNumber are stored, and any other
     * child's text is read and dropped. A points or roundNumber value that is empty or not an
     * integer becomes 0 instead of failing.
     */
    private static PointsSnapshotModel parsePointsSnapshot(XmlPullParser parser) throws IOException, XmlPullParserException, NumberFormatException {
        //called when "<appUserPointsSnapshot>" is parsed
        //reads data until it reaches "</appUserPointsSnapshot>" tag
        //returns parsed PointsSnapshotModel object
        PointsSnapshotModel pointsSnapshotModel = new PointsSnapshotModel();
        int parseEvent = parser.next();

        while (!(parseEvent == XmlPullParser.END_TAG && parser.getName().equals(TAG_APP_USER_POINTS_SNAPSHOT)) && (parseEvent != XmlPullParser.END_DOCUMENT)) {
            if (parseEvent == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                String text = "";
                // Stepping once reads a text-only child. For an empty element the next event is
                // END_TAG and text stays "", and if the next event is a nested START_TAG the
                // cursor now sits on it.
                if (parser.next() == XmlPullParser.TEXT) {
                    text = parser.getText();
                }
                if (tagName.equals(TAG_CATEGORY)) {
                    pointsSnapshotModel.category = text;
                } else if (tagName.equals(TAG_PROVIDER)) {
                    pointsSnapshotModel.provider = text;
                } else if (tagName.equals(TAG_POINTS)) {
                    try {
                        pointsSnapshotModel.points = Integer.parseInt(text);
                    } catch (NumberFormatException exception) {
                        pointsSnapshotModel.points = 0;
                    }
                } else if (tagName.equals(TAG_ROUND_NUMBER)) {
                    try {
                        pointsSnapshotModel.roundNumber = Integer.parseInt(text);
                    } catch (NumberFormatException exception) {
                        pointsSnapshotModel.roundNumber = 0;
                    }
                }
            }

            // Re-reads the current event because the text read above may have moved the cursor. A
            // START_TAG reached that way is left in place so the next pass handles it; otherwise
            // one more step is taken. For <points>5</points> the cursor goes START_TAG, then TEXT,
            // then this step lands on END_TAG, and the following pass steps beyond it.
            parseEvent = parser.getEventType();
            if (parseEvent == XmlPullParser.START_TAG) {
                //no need to call next to go to next tag yet
            } else {
                parseEvent = parser.next();
            }
        }

        return pointsSnapshotModel;
    }

    /**
     * Sets errorCode to SUCCESS first and only overwrites it when an exception ends the walk, so
     * fields filled before a failure stay in the model. A null parser sets ERROR_NETWORK_PROBLEM
     * and leaves every other field unchanged.
     */
    public static void parse(LoginModel loginResultRequest, XmlPullParser parser) {
        if (parser == null) {
            loginResultRequest.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }
        loginResultRequest.errorCode = CommonModel.SUCCESS;

        try {
            int parseEvent = parser.getEventType();

            while (parseEvent != XmlPullParser.END_DOCUMENT) {

                if (parseEvent == XmlPullParser.START_TAG) {

                    String tagName = parser.getName();

                    if (tagName.equals(TAG_APP_USER_POINTS_SNAPSHOT)) {
                        // parsePointsSnapshot returns with the cursor on the closing tag, so
                        // next() moves past it. Each snapshot element appends another entry,
                        // keeping document order.
                        PointsSnapshotModel pointsSnapshotModel = parsePointsSnapshot(parser);
                        loginResultRequest.pointsSnapshotModelArray.add(pointsSnapshotModel);
                        parser.next();
                    } else if (tagName.equals(TAG_APP_LEVEL)) {
                        loginResultRequest.appLevelModel = AppLevelParser.parseAppLevel(parser, null);
                        parser.next();
                    } else {
                        String text = "";
                        if (parser.next() == XmlPullParser.TEXT) {
                            text = parser.getText();
                        }
                        if (tagName.equals(TAG_RESPONSETYPE)) {
                            loginResultRequest.responseType = text;
                        } else if (tagName.equals(TAG_ERROR)) {
                            loginResultRequest.error = text;
                        } else if (tagName.equals(TAG_USER_ID)) {
                            try {
                                // userID becomes 0 when the text is empty or not an integer.
                                loginResultRequest.userID = Integer.parseInt(text);
                            } catch (NumberFormatException exception) {
                                loginResultRequest.userID = 0;
                            }
                        } else if (tagName.equals(TAG_FIRST_NAME)) {
                            loginResultRequest.firstName = text;
                        } else if (tagName.equals(TAG_LAST_NAME)) {
                            loginResultRequest.lastName = text;
                        }  else if (tagName.equals(TAG_REFERRAL_CODE)) {
                            loginResultRequest.referralCode = text;
                        } else {
                            parseCommon(tagName, parser);
                        }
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
            loginResultRequest.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        } catch (IOException exception) {
            loginResultRequest.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
        } catch (NumberFormatException exception) {
            loginResultRequest.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        }
    }

    public static String TAG_RESPONSETYPE = "responseType";
    public static String TAG_USER_ID = "userID";
    public static String TAG_ERROR = "error";
    public static String TAG_SIGNUP_RESULT = "signUpResult";
    public static String TAG_LOGIN_RESULT = "loginResult";
    public static String TAG_FIRST_NAME = "firstName";
    public static String TAG_LAST_NAME = "lastName";

    public static String TAG_CATEGORY = "category";
    public static String TAG_PROVIDER = "provider";
    public static String TAG_POINTS = "points";
    public static String TAG_ROUND_NUMBER = "roundNumber";
    public static String TAG_REFERRAL_CODE = "referralCode";

    public static String TAG_APP_USER_POINTS_SNAPSHOT = "appUserPointsSnapshot";
    public static String TAG_APP_LEVEL = "appLevel";
}
