/*
 * Reads a redemption response from an XML pull parser into a RedemptionResultModel, keeping the
 * text of the redemptionResult element and passing every other tag name to the inherited
 * parseCommon. errorCode starts as SUCCESS and is replaced when an XML or read exception stops the
 * walk; a null parser sets ERROR_NETWORK_PROBLEM at once.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.RedemptionResultModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RedemptionResultParser extends CommonParser {

    public static void parse(RedemptionResultModel redemptionResultModel, XmlPullParser parser) {
        if (parser == null) {
            redemptionResultModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }
        redemptionResultModel.errorCode = CommonModel.SUCCESS;

        try {
            int parseEvent = parser.getEventType();

            while (parseEvent != XmlPullParser.END_DOCUMENT) {

                if (parseEvent == XmlPullParser.START_TAG) {

                    String tagName = parser.getName();
                    String text = "";
                    if (parser.next() == XmlPullParser.TEXT) {
                        text = parser.getText();
                    }

                    // An empty redemptionResult element stores an empty string, since text stays
                    // "" when no TEXT event follows the start tag.
                    if (tagName.equals(TAG_REDEMPTION_RESULT)) {
                        redemptionResultModel.redemptionResult = text;
                    } else {
                        parseCommon(tagName, parser);
                    }
                }

                // The text read above may have left the cursor on a nested START_TAG. That tag is
                // kept for the next pass instead of being skipped by another next().
                parseEvent = parser.getEventType();

                if (parseEvent == XmlPullParser.START_TAG) {
                    //no need to call next to go to next tag yet
                } else {
                    parseEvent = parser.next();
                }
            }
        } catch (XmlPullParserException exception) {
            redemptionResultModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        } catch (IOException exception) {
            redemptionResultModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
        } catch (NumberFormatException exception) {
            redemptionResultModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        }
    }

    public static String TAG_REDEMPTION_RESULT = "redemptionResult";
}
