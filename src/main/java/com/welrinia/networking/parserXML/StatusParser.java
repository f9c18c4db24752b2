/*
 * Copies a status response from an XML pull parser into a StatusModel. The text after responseType
 * and error tags is stored as plain strings, and every other tag name goes to the inherited
 * parseCommon. errorCode begins as SUCCESS and changes only on a null parser, an XML error or a
 * read failure.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.StatusModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatusParser extends CommonParser{

    public static void parse(StatusModel statusResultModel, XmlPullParser parser) {
        if (parser == null) {
            statusResultModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }
        statusResultModel.errorCode = CommonModel.SUCCESS;

        try {
            int parseEvent = parser.getEventType();

            while (parseEvent != XmlPullParser.END_DOCUMENT) {

                if (parseEvent == XmlPullParser.START_TAG) {

                    String tagName = parser.getName();
                    String text = "";
                    // Only a TEXT event directly after the start tag counts as the value. An empty
                    // element, or one whose first child is another tag, leaves text as "".
                    if (parser.next() == XmlPullParser.TEXT) {
                        text = parser.getText();
                    }

                    if (tagName.equals(TAG_RESPONSETYPE)) {
                        statusResultModel.responseType = text;
                    } else if (tagName.equals(TAG_ERROR)) {
                        statusResultModel.error = text;
                    }  else {
                        parseCommon(tagName, parser);
                    }
                }

                parseEvent = parser.getEventType();

                // A START_TAG reached by that read is left for the next pass so it is not skipped.
                if (parseEvent == XmlPullParser.START_TAG) {
                    //no need to call next to go to next tag yet
                } else {
                    parseEvent = parser.next();
                }
            }
        } catch (XmlPullParserException exception) {
            statusResultModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        } catch (IOException exception) {
            statusResultModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
        } catch (NumberFormatException exception) {
            statusResultModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        }
    }

    public static String TAG_RESPONSETYPE = "responseType";
    public static String TAG_ERROR = "error";
}
