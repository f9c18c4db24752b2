package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.ForgotPasswordResultModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to parse XML from webApi to "ForgotPasswordResultModel"
 */
public class ForgotPasswordParser extends CommonParser
{
	public static String TAG_EMAIL_LINK_RESULT = "emailLinkResult";

	/**
	 * Static method to parse ForgotPasswordResultModel
	 * @param result "ForgotPasswordResultModel" to be parsed
	 * @param xmlParser Parser containing information about model
	 */
	public static void parse(ForgotPasswordResultModel result, XmlPullParser xmlParser) {
		if(xmlParser == null) {
			result.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		}
		else {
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
						if (tagName.equals(TAG_EMAIL_LINK_RESULT)) {
							result.emailLinkResult = text;
						}
						else {
							//parse common elements
							parseCommon(tagName, xmlParser);
						}
					}
					// A START_TAG here was reached by next() above, so the element had a child
					// tag. Not advancing lets the loop handle that child.
					eventType = xmlParser.getEventType();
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
