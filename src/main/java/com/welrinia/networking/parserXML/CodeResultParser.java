/*
 * Fills a CodeResultModel from an XML pull stream in one forward pass. It keeps the text of the
 * codeResult element and hands every other start tag to parseCommon, which acts only on
 * appUserReferralPoints. The outcome goes into result.errorCode instead of being thrown.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CodeResultModel;
import com.welrinia.networking.model.CommonModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class CodeResultParser extends CommonParser
{
	public static String TAG_CODE_RESULT = "codeResult";

	public static void parse(CodeResultModel result, XmlPullParser xmlParser)
	{
		if(xmlParser == null) {
			result.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		}
		else {
			// errorCode is set to SUCCESS before reading, so only an exception caught below can
			// replace it.
			result.errorCode = CommonModel.SUCCESS;
			try {
				int eventType = xmlParser.getEventType();
				// process document until END_DOCUMENT occurs
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// process tags
					if (eventType == XmlPullParser.START_TAG) {
						String tagName = xmlParser.getName();
						String text = "";
						//get next element
						int nextTagType = xmlParser.next();
						if (nextTagType == XmlPullParser.TEXT) {
							text = xmlParser.getText();
						}
						// store the text
						if (tagName.equals(TAG_CODE_RESULT)) {
							result.codeResult = text;
						}
						else {
							//parse common elements
							parseCommon(tagName, xmlParser);
						}
					}
					eventType = xmlParser.getEventType();
					// The next() call after a start tag may land on a nested start tag; that tag
					// is handled on the next pass without advancing, and any other event is
					// skipped.
					if(eventType != XmlPullParser.START_TAG) {
						//ignore end tag or others
						eventType = xmlParser.next();
					}
				}
			} catch (XmlPullParserException e) {
				result.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			} catch (IOException e) {
				result.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
			} catch (NumberFormatException e) {
				result.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			}
		}
	}
}
