/*
 * Fills a CouponModel from an XML pull stream in one forward pass. The name of each start tag
 * picks a coupon field, and the text that follows it becomes the value. Unmatched tags go to
 * parseCommon, which acts only on appUserReferralPoints. Numeric fields fall back to 0 when their
 * text does not parse, and the overall result goes into coupon.errorCode. Fields stored before a
 * parsing or I/O failure keep their values.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to parse XML from webApi to "CouponModel"
 */
public class CouponParser extends CommonParser
{
	/**
	 * These tag names are public and not final, so reassigning one changes which element the next
	 * call to parse matches.
	 */
	public static String TAG_MERID = "merID";
	public static String TAG_DEALID = "dealID";
	public static String TAG_COUPONTITLE = "couponTitle";
	public static String TAG_CATEGORY = "category";
	public static String TAG_SUBCATEGORY = "subCategory";
	public static String TAG_COUPONLINK = "couponLink";
	public static String TAG_LINK = "link";
	public static String TAG_EXPIRATIONDATE_COUPON = "expirationDate";
	public static String TAG_STORENAME = "storeName";
	public static String TAG_STORELOGO = "storeLogo";
	public static String TAG_DAYSLEFT = "daysLeft";
	public static String TAG_IMAGEURL = "imageURL";
	public static String TAG_BARCODE = "barcode";

	/**
	 * Static method to parse CouponModel
	 * @param coupon CouponModel to be parsed
	 * @param xmlParser Parser containing model-information
	 */
	public static void parse(CouponModel coupon, XmlPullParser xmlParser) {
		if(xmlParser == null) {
			coupon.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		}
		else {
			// errorCode starts as SUCCESS and is replaced only by the catch blocks below.
			coupon.errorCode = CommonModel.SUCCESS;
			try {
				int eventType = xmlParser.getEventType();
				// process document until END_DOCUMENT occurs
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// process tags
					if (eventType == XmlPullParser.START_TAG) {
						String tagName = xmlParser.getName();
						// An element with no text, such as <barcode/>, makes next() return
						// END_TAG, so text stays empty. String fields then get "", and numeric
						// fields fail to parse and become 0.
						String text = "";
						//get next element
						int nextTagType = xmlParser.next();
						if (nextTagType == XmlPullParser.TEXT) {
							text = xmlParser.getText();
						}
						if (tagName.equals(TAG_MERID)) {
							try {
								// Text outside the int range also throws: "3000000000" leaves
								// merID as 0, while dealID below is parsed as a long and would
								// hold that value.
								coupon.merID = Integer.parseInt(text);
							} catch (NumberFormatException e) {
								coupon.merID = 0;
							}
						}
						else if (tagName.equals(TAG_DEALID)) {
							try {
								coupon.dealID = Long.parseLong(text);
							} catch (NumberFormatException e) {
								coupon.dealID = 0;
							}
						}
						else if (tagName.equals(TAG_COUPONTITLE)) {
							coupon.couponTitle = text;
						}
						else if (tagName.equals(TAG_CATEGORY)) {
							coupon.category = text;
						}
						else if (tagName.equals(TAG_SUBCATEGORY)) {
							coupon.subCategory = text;
						}
						else if (tagName.equals(TAG_LINK)) {
							coupon.link = text;
						}
						else if (tagName.equals(TAG_COUPONLINK)) {
							// Only couponLink is trimmed; the other string fields keep any
							// whitespace around them in the XML.
							coupon.couponLink = text.trim();
						}
						else if (tagName.equals(TAG_EXPIRATIONDATE_COUPON)) {
							coupon.expirationDate = text;
						}
						else if (tagName.equals(TAG_STORENAME)) {
							coupon.storeName = text;
						}
						else if (tagName.equals(TAG_STORELOGO)) {
							coupon.storeLogo = text;
						}
						else if (tagName.equals(TAG_DAYSLEFT)) {
							try {
								coupon.daysLeft = Integer.parseInt(text);
							} catch (NumberFormatException e) {
								coupon.daysLeft = 0;
							}
						}
						else if (tagName.equals(TAG_IMAGEURL)) {
							coupon.imageURL = text;
						}
						else if (tagName.equals(TAG_BARCODE)) {
							coupon.barcode = text;
						}
						else {
							//parse common attributes
							parseCommon(tagName, xmlParser);
						}
					}
					eventType = xmlParser.getEventType();
					// The parser advances only when it is not on a start tag. If the next() after
					// a start tag reached a nested start tag, that tag still needs handling on the
					// next pass.
					if (eventType != XmlPullParser.START_TAG) {
						eventType = xmlParser.next();
					}
				}
			} catch (XmlPullParserException e) {
				coupon.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			} catch (IOException e) {
				coupon.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
			} catch (NumberFormatException e) {
				coupon.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			}
		}
	}
}
