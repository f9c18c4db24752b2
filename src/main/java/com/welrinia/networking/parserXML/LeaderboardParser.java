package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.LeaderboardModel;
import com.welrinia.networking.model.LeaderboardUserModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to parse leaderboard from webAPI to "LeaderboardModel"
 */
public class LeaderboardParser extends CommonParser
{
	public static String TAG_APP_USER = "appUser";
	public static String TAG_FACEBOOK_ID = "facebookID";
	public static String TAG_POINTS = "points";
	public static String TAG_NAME = "name";

	/**
	 * Static method to parse LeaderboardUser
	 * @param xmlParser Parser containing one user
	 * @return LeaderboardUser from parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 */
	private static LeaderboardUserModel parseUser(XmlPullParser xmlParser) throws XmlPullParserException, IOException {
		LeaderboardUserModel user = new LeaderboardUserModel();
		int event = xmlParser.next();
		// till END_DOCUMENT or '/appUser' is reached, the elements of the user are read
		while ((event != XmlPullParser.END_DOCUMENT) && !(event == XmlPullParser.END_TAG && xmlParser.getName().equals(TAG_APP_USER))) {
			// process all START_TAGs
			if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
				// read tag name and inner text depending on the tag
				String tagName = xmlParser.getName();
				String text = "";
				int nextTagType = xmlParser.next();
				if (nextTagType == XmlPullParser.TEXT) {
					text = xmlParser.getText();
				}
				// store the information
				if(tagName.equals(TAG_FACEBOOK_ID)) {
					user.facebookID = text;
				}
				else if(tagName.equals(TAG_NAME)) {
					user.name = text;
				}
				else if(tagName.equals(TAG_POINTS)) {
					try {
						user.points = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						// Non-numeric points become 0.
						user.points = 0;
					}
				}
			}
			// get next element
			event = xmlParser.getEventType();
			if (event != XmlPullParser.START_TAG) {
				event = xmlParser.next();
			}
		}
		return user;
	}
	
	/**
	 * Static method to parse LeaderboardModel
	 * @param leaderboard "LeaderboardModel" to be parsed
	 * @param xmlParser Parser containing model information
	 */
	public static void parse(LeaderboardModel leaderboard, XmlPullParser xmlParser) {
		// errorCode ends as 1 for a null parser or an IOException, 2 for an
		// XmlPullParserException, otherwise 0. Users are appended to leaderboard.users.
		if(xmlParser == null) {
			leaderboard.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		}
		else {
			leaderboard.errorCode = CommonModel.SUCCESS;
			try {
				// Positions are 1-based in document order, e.g. the third appUser gets 3. Common
				// elements in between do not affect the count.
				int position = 1;
				int eventType = xmlParser.getEventType();
				// process document until END_DOCUMENT occurs
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// process tags
					if (eventType == XmlPullParser.START_TAG) {
						if(xmlParser.getName().equals(TAG_APP_USER)) {
							LeaderboardUserModel user = parseUser(xmlParser);
							//set position by order of apperaence
							user.position = position++;
							//add user to leaderboard
							leaderboard.users.add(user);
						}
						else if(!parseCommon(xmlParser.getName(), xmlParser)) {
							//ignore other elements, go to next one
							xmlParser.next();
						}
					}
					// After parseUser the parser is on the appUser end tag, which is stepped past
					// here.
					eventType = xmlParser.getEventType();
					if (eventType != XmlPullParser.START_TAG) {
						// get next element
						eventType = xmlParser.next();
					}
				}
			} catch (XmlPullParserException e) {
				leaderboard.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			} catch (IOException e) {
				leaderboard.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
			} catch (NumberFormatException e) {
				leaderboard.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			}
		}
	}
}
