package com.welrinia.networking.parserXML;

import com.welrinia.other.CacheManager;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that parse common XML elements from webApi
 * 
 */
public class CommonParser 
{
	public static final String TAG_APP_USER_REFERRAL_POINTS = "appUserReferralPoints";
	public static final String TAG_INSTALLATION_POINTS = "installationPoints";
	public static final String TAG_APP_EARNED_POINTS = "earnedPoints";
	public static final String TAG_APP_FRIENDS = "referredFriends";
	
	/**
	 * Parse common xml elements, one after each other.
	 * Stops after a tag is completely processed.
	 * @param currentTag current tag to be parsed. Tag must match to be parsed.
	 * @param xmlParser XMLParser to parse
	 * @return "true" if a tag was processed, "false" if no
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	public static boolean parseCommon(String currentTag, XmlPullParser xmlParser) throws XmlPullParserException, IOException {
		//appUserReferralPoints
		if(currentTag.equals(TAG_APP_USER_REFERRAL_POINTS)) {
			parseUserReferralPoints(xmlParser);
			return true;
		}
		// Tag not known, return false
		return false;
	}
	
	/**
	 * Static method to parse all UserReferral Points entities
	 * @param pullParser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static void parseUserReferralPoints(XmlPullParser pullParser) throws XmlPullParserException, IOException {
		int event;
		event = pullParser.getEventType();
		// until END_DOCUMENT occurs or '/appUserReferralPoints' is reached, the elements of the point are read
		while ((event != XmlPullParser.END_DOCUMENT) && !((event == XmlPullParser.END_TAG) && pullParser.getName().equals(TAG_APP_USER_REFERRAL_POINTS))) {		
			// process all START_TAGs
			if (event == XmlPullParser.START_TAG) {
				// read tag name and inner text depending on the tag
				String tagName = pullParser.getName();
				String text = "";
				int nextTagType = pullParser.next();
				if (nextTagType == XmlPullParser.TEXT) {
					text = pullParser.getText();
				}
				
				// Empty or non-numeric text stores 0, e.g. "" or "12a" both give 0.
				int value = 0;
				if(tagName.equals(TAG_INSTALLATION_POINTS)) {
					try {
						value = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						value = 0;
					}
					CacheManager.putInt("POINTS_MANAGER_KEY_REFERRER_INSTALLATION_POINTS", value);
				}
				else if(tagName.equals(TAG_APP_EARNED_POINTS)) {
					try {
						value = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						value = 0;
					}
					CacheManager.putInt("POINTS_MANAGER_KEY_REFERRER_EARNED_POINTS", value);
				}
				else if(tagName.equals(TAG_APP_FRIENDS)) {
					try {
						value = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						value = 0;
					}
					CacheManager.putInt("POINTS_MANAGER_KEY_REFERRER_FRIENDS", value);
				}
			}
			// get next element
			event = pullParser.getEventType();
			// Stay on a START_TAG reached by next() above so the next pass handles it.
			if (event != XmlPullParser.START_TAG) {
				event = pullParser.next();
			}
		}
	}
}
