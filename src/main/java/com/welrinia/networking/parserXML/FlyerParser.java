/*
 * Fills a FlyerModel from an XML pull stream. parse walks the document once, maps scalar elements
 * to flyer fields and hands unknown tags to parseCommon. When it meets flyerPages it switches to
 * an inner loop, which calls parsePage for each child whose name starts with "page" and appends
 * the result to flyer.flyerPages. parsePage consumes events up to that page's end tag, so parse
 * resumes just after it. The outcome goes into flyer.errorCode, and numeric fields default to 0
 * when their text does not parse.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.FlyerModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to parse XML from webAPI to "FlyerModel"
 */
public class FlyerParser extends CommonParser
{
	public static String TAG_STORENAME = "storeName";
	public static String TAG_CHAINID = "chainID";
	public static String TAG_STOREALIAS = "storeAlias";
	public static String TAG_ADDRESS = "address";
	public static String TAG_ZIPCODE = "zipCode";
	public static String TAG_LAT = "lat";
	public static String TAG_LNG = "lng";
	public static String TAG_CPQRANK = "cpqRank";
	public static String TAG_VOTEUP = "voteUp";
	public static String TAG_VOTEDOWN = "voteDown";
	public static String TAG_TOTALFLYERPAGES = "totalFlyerPages";
	public static String TAG_DEALSAVAILABLE = "dealsAvailable";
	
	/**
	 * These four names are matched inside flyerPages. TAG_PAGE is compared as a prefix, not as an
	 * exact name.
	 */
	public static String TAG_FLYERPAGES = "flyerPages";
	public static String TAG_PAGE = "page";
	public static String TAG_IMAGEURL = "imageURL";
	public static String TAG_USERVOTE = "userVote";
	
	/**
	 * Static method to parse FlyerPage for "FlyerModel"
	 * @param xmlParser Parser containing FlyerPage information
	 * @return FlyerPage from parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	private static FlyerModel.FlyerPage parsePage(XmlPullParser xmlParser) throws XmlPullParserException, IOException, NumberFormatException {
		FlyerModel.FlyerPage page = new FlyerModel.FlyerPage();
		// parsePage is called while the parser sits on the page start tag; this first next() steps
		// past that tag so the loop begins on the page's content.
		int event = xmlParser.next();
		// until END_DOCUMENT or '/page' occurs, the items of the page are read
		while ((event != XmlPullParser.END_DOCUMENT) && !(event == XmlPullParser.END_TAG && xmlParser.getName().startsWith(TAG_PAGE))) {
			// process all START_TAGs
			if (xmlParser.getEventType() == XmlPullParser.START_TAG) {
				// read tag name and inner text depending on the tag
				String tagName = xmlParser.getName();
				String text = "";
				int nextTagType = xmlParser.next();
				if (nextTagType == XmlPullParser.TEXT) {
					text = xmlParser.getText();
				}
				// store text
				if (tagName.equals(TAG_IMAGEURL)) {
					// Example: <imageURL> a.png </imageURL> gives imageUrl "a.png" after trimming,
					// and <userVote>up</userVote> leaves userVote at 0.
					page.imageUrl = text.trim();
				}
				else if (tagName.equals(TAG_USERVOTE)) {
					try {
						page.userVote = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						page.userVote = 0;
					}
				}
			}
			// get next element
			event = xmlParser.getEventType();
			// The parser steps forward only when it is not on a start tag, so a start tag reached
			// by the next() above is processed on the next pass and not skipped.
			if (event != XmlPullParser.START_TAG) {
				event = xmlParser.next();
			}
		}
		// The parser is left on the page's END_TAG, and the flyerPages loop in parse advances past
		// it.
		return page;
	}
	
	/**
	 * Static method to parse FlyerModel
	 * @param flyer "FlyerModel" to be parsed
	 * @param xmlParser Parser containing model information
	 */
	public static void parse(FlyerModel flyer, XmlPullParser xmlParser) {
		if(xmlParser == null) {
			flyer.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		}
		else {
			// SUCCESS is set first and replaced only by the catch blocks, so pages and fields
			// parsed before an exception stay in the model.
			flyer.errorCode = CommonModel.SUCCESS;
			try {
				int eventType = xmlParser.getEventType();
				// process document until END_DOCUMENT occurs
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// process tags
					if (eventType == XmlPullParser.START_TAG) {
						String tagName = xmlParser.getName();
						String text = "";
						// flyerPages is checked before any text is read because its content is
						// child elements, not a single value.
						if (tagName.equals(TAG_FLYERPAGES)) {
							// parse flyerPages 
							while(eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xmlParser.getName().equals(TAG_FLYERPAGES))) {
								eventType = xmlParser.next();
								// Any child whose name begins with "page", such as "page" or
								// "page2", is read as a page; other children are skipped.
								if (eventType == XmlPullParser.START_TAG && xmlParser.getName().startsWith(TAG_PAGE)) {
									flyer.flyerPages.add(parsePage(xmlParser));
								}
							}
						}
						else {
							//get next element
							int nextTagType = xmlParser.next();
							if (nextTagType == XmlPullParser.TEXT) {
								text = xmlParser.getText();
							}
							if (tagName.equals(TAG_STORENAME)) {
								flyer.storeName = text;
							}
							else if (tagName.equals(TAG_CHAINID)) {
								try {
									flyer.chainID = Integer.parseInt(text);
								} catch (NumberFormatException e) {
									flyer.chainID = 0;
								}
							}
							else if(tagName.equals(TAG_STOREALIAS)) {
								flyer.storeAlias = text;
							}
							else if (tagName.equals(TAG_ADDRESS)) {
								flyer.address = text;
							}
							else if (tagName.equals(TAG_ZIPCODE)) {
								flyer.zipCode = text;
							}
							else if (tagName.equals(TAG_LAT)) {
								try {
									// Double.parseDouble also accepts forms such as "4.5E1"
									// (45.0). Empty or non-numeric text sets lat to 0.0.
									flyer.lat = Double.parseDouble(text);
								} catch (NumberFormatException e) {
									flyer.lat = 0.0;
								}
							}
							else if (tagName.equals(TAG_LNG)) {
								try {
									flyer.lng = Double.parseDouble(text);
								} catch (NumberFormatException e) {
									flyer.lng = 0.0;
								}
							}
							else if (tagName.equals(TAG_CPQRANK)) {
								try {
									flyer.cpqRank = Integer.parseInt(text);
								} catch (NumberFormatException e) {
									flyer.cpqRank = 0;
								}
							}
							else if (tagName.equals(TAG_VOTEUP)) {
								try {
									flyer.voteUp = Integer.parseInt(text);
								} catch (NumberFormatException e) {
									flyer.voteUp = 0;
								}
							}
							else if (tagName.equals(TAG_VOTEDOWN)) {
								try {
									flyer.voteDown = Integer.parseInt(text);
								} catch (NumberFormatException e) {
									flyer.voteDown = 0;
								}
							}
							else if (tagName.equals(TAG_TOTALFLYERPAGES)) {
								try {
									flyer.totalFlyerPages = Integer.parseInt(text);
								} catch (NumberFormatException e) {
									flyer.totalFlyerPages = 0;
								}
							}
							else if (tagName.equals(TAG_DEALSAVAILABLE)) {
								try {
									flyer.dealsAvailable = Integer.parseInt(text);
								} catch (NumberFormatException e) {
									flyer.dealsAvailable = 0;
								}
							}
							else {
								//parse common attributes
								parseCommon(tagName, xmlParser);
							}
						}
					}
					eventType = xmlParser.getEventType();
					// After a flyerPages block the parser sits on its END_TAG, and this next()
					// moves past it.
					if (eventType != XmlPullParser.START_TAG) {
						eventType = xmlParser.next();
					}
				}
			} catch (XmlPullParserException e) {
				flyer.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			} catch (IOException e) {
				flyer.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
			} catch (NumberFormatException e) {
				flyer.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			}
		}
	}
}
