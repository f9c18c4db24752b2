/*
 * Builds a StoresModel list from an XML pull-parser stream. For each element named stores, parse
 * hands the cursor to parseStore, which reads that element's children into one StoreModel and
 * returns on its closing tag; the store is then appended in document order. Other top-level tags
 * are offered to the inherited parseCommon. errorCode is SUCCESS unless the parser is null or an
 * XML or read exception stops the walk, and in that case stores gathered so far remain in the
 * list.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.StoreModel;
import com.welrinia.networking.model.StoresModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StoresParser extends CommonParser {

    /**
     * Starts one event after the opening stores tag and loops until the matching END_TAG or
     * END_DOCUMENT, returning with the cursor on that event. storeID, the name, the alias and the
     * address parts are kept as text. chainID is parsed as an int and the lat and lng tags as
     * doubles, each becoming 0 when empty or malformed, so a store with <lat></lat> ends up at
     * latitude 0.
     */
    private static StoreModel parseStore(XmlPullParser parser) throws IOException, XmlPullParserException, NumberFormatException {
        //called when "<stores>" is parsed
        //reads data until it reaches "</stores>" tag
        //returns parsed Store object
        StoreModel storeModel = new StoreModel();
        int parseEvent = parser.next();

        while (!(parseEvent == XmlPullParser.END_TAG && parser.getName().equals(TAG_STORE)) && (parseEvent != XmlPullParser.END_DOCUMENT)) {

            if (parseEvent == XmlPullParser.START_TAG) {
                String tagName = parser.getName();
                String text = "";
                if (parser.next() == XmlPullParser.TEXT) {
                    text = parser.getText();
                }
                if (tagName.equals(TAG_STORENAME)) {
                    storeModel.storeName = text;
                } else if (tagName.equals(TAG_STOREID)) {
                    storeModel.storeID = text;
                } else if (tagName.equals(TAG_CHAINID)) {
                    try {
                        storeModel.chainID = Integer.parseInt(text);
                    } catch (NumberFormatException exception) {
                        storeModel.chainID = 0;
                    }
                } else if (tagName.equals(TAG_STOREALIAS)) {
                    storeModel.storeAlias = text;
                } else if (tagName.equals(TAG_ADDRESS)) {
                    storeModel.address = text;
                } else if (tagName.equals(TAG_CITY)) {
                    storeModel.city = text;
                } else if (tagName.equals(TAG_STATE)) {
                    storeModel.state = text;
                } else if (tagName.equals(TAG_ZIPCODE)) {
                    storeModel.zipcode = text;
                } else if (tagName.equals(TAG_LAT)) {
                    try {
                        storeModel.lat = Double.parseDouble(text);
                    } catch (NumberFormatException exception) {
                        storeModel.lat = 0;
                    }
                } else if (tagName.equals(TAG_LON)) {
                    try {
                        storeModel.lon = Double.parseDouble(text);
                    } catch (NumberFormatException exception) {
                        storeModel.lon = 0;
                    }
                }
            }

            // The text read may leave the cursor on a nested START_TAG, which is kept for the next
            // pass; other events are stepped over once.
            parseEvent = parser.getEventType();
            if (parseEvent == XmlPullParser.START_TAG) {
                //no need to call next to go to next tag yet
            } else {
                parseEvent = parser.next();
            }
        }

        return storeModel;
    }

    public static void parse(StoresModel storesResultRequest, XmlPullParser parser) {
        if (parser == null) {
            storesResultRequest.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }
        storesResultRequest.errorCode = CommonModel.SUCCESS;

        try {
            int parseEvent = parser.getEventType();

            while (parseEvent != XmlPullParser.END_DOCUMENT) {

                if (parseEvent == XmlPullParser.START_TAG) {

                    if (parser.getName().equals(TAG_STORE)) {
                        // No next() is needed afterwards, because parseStore leaves the cursor on
                        // the closing tag and the step below moves beyond it.
                        StoreModel storeModel = parseStore(parser);
                        storesResultRequest.stores.add(storeModel);
                    } else {
                        // When parseCommon returns false, the cursor is advanced one event here.
                        // If it still sat on this START_TAG, the check below would leave it there
                        // and the loop would meet the same tag again.
                        if (!parseCommon(parser.getName(), parser)) {
                            parser.next();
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
            storesResultRequest.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        } catch (IOException exception) {
            storesResultRequest.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
        } catch (NumberFormatException exception) {
            storesResultRequest.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        }
    }

    public static String TAG_STORE = "stores";
    public static String TAG_STORENAME = "storeName";
    public static String TAG_STOREID = "storeID";
    public static String TAG_CHAINID = "chainID";
    public static String TAG_STOREALIAS = "storeAlias";
    public static String TAG_ADDRESS = "address";
    public static String TAG_CITY = "city";
    public static String TAG_STATE = "state";
    public static String TAG_ZIPCODE = "zipcode";
    public static String TAG_LAT = "lat";
    /**
     * The longitude value is read from the lng tag.
     */
    public static String TAG_LON = "lng";
}
