/*
 * Scans an XML response to its end and copies the text of the responseType, bonusStatus and error
 * elements into a BonusStatusModel. Every other element name goes to the inherited parseCommon.
 * Reader exceptions are caught and mapped to errorCode values.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.BonusStatusModel;
import com.welrinia.networking.model.CommonModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class BonusStatusParser extends CommonParser {
	
	public static String TAG_RESPONSETYPE = "responseType";
	
	public static String TAG_BONUSSTATUS = "bonusStatus";
	public static String TAG_ERROR = "error";
	
	public static void parse(BonusStatusModel model, XmlPullParser xpp) {
		if (null == xpp) {
			model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		} else {
			model.errorCode = CommonModel.SUCCESS;
			
			try {
				
				// next() runs only when the current event is not a start tag, so a child start tag
				// reached while reading text is processed on the following pass.
				for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = (xpp.getEventType() == XmlPullParser.START_TAG ? XmlPullParser.START_TAG : xpp.next())) {
		           if(eventType == XmlPullParser.START_TAG) {
	
		        	   String tagName = xpp.getName();
		        	   String text = "";
	
		        	   // text remains empty when the element is empty or its first content is an
		        	   // end tag or a child element.
		        	   if (xpp.next() == XmlPullParser.TEXT) {
		        		   text = xpp.getText();
		        	   }
	
		        	   if (tagName.equals(TAG_RESPONSETYPE)) {
		        		   model.responseType = text;
		        	   } else if (tagName.equals(TAG_BONUSSTATUS)) {
		        		   model.bonusStatus = text;
		        	   } else if (tagName.equals(TAG_ERROR)) {
		        		   model.error = text;
		        	   } else {
	        			   // The parser has already moved past the tag's first content event when
	        			   // parseCommon runs, and its result is not checked.
	        			   parseCommon(tagName, xpp);
	        		   }
		           } 
		        } 
	
			} catch (XmlPullParserException e) {
				// Fields set before the exception keep their values; only errorCode reports the
				// failure.
				model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			} catch (IOException e) {
				model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
			} catch (NumberFormatException e) {
				model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			}
		}
	}

}
