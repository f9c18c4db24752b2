package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.GroceryCouponModel;
import com.welrinia.networking.model.GroceryOffersModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class to parse coupons object from webAPI to "GroceryOffersModel"
 */

public class GroceryOffersParser extends CommonParser
{
	public static String TAG_COUPON = "coupon";
	public static String TAG_ID = "id";
	public static String TAG_CATEGORY_ID = "categoryID";
	/**
	 * Same name as TAG_COUPON. A "coupon" inside a coupon is its description, while one met by
	 * parse starts a new coupon.
	 */
	public static String TAG_COUPON_DESCRIPTION = "coupon";
	public static String TAG_SKU = "sku";
	public static String TAG_EXP_DATE = "expDate";
	public static String TAG_VALUE = "value";
	public static String TAG_VALUE_TEXT = "valueText";
	public static String TAG_IMAGE_URL = "imageURL";
	
	/**
	 * Static method to parse Coupon for "GroceryOffersModel"
	 * @param xmlParser parser containing coupon information
	 * @return "GroceryCouponModel" from parser
	 * @throws XmlPullParserException
	 * @throws IOException
	 * @throws NumberFormatException
	 */
	private static GroceryCouponModel parseGroceryCoupon(XmlPullParser xmlParser) throws XmlPullParserException, IOException, NumberFormatException {
		GroceryCouponModel groceryCoupon = new GroceryCouponModel();
		int event = xmlParser.next();
		// until END_DOCUMENT or '/coupon' occures, the elements of the coupon are read
		while ((event != XmlPullParser.END_DOCUMENT) && !(event == XmlPullParser.END_TAG && xmlParser.getName().equals(TAG_COUPON))) {
			// process all START_TAGs
			if (event == XmlPullParser.START_TAG) {
				// read tag name and inner text depending on the tag
				String tagName = xmlParser.getName();
				String text = "";
				event = xmlParser.next();
				if (event == XmlPullParser.TEXT) {
					text = xmlParser.getText();
				}
				// store text to corresponding attribute
				if (tagName.equals(TAG_ID)) {
					try {
						groceryCoupon.id = Integer.parseInt(text);
					} catch (NumberFormatException e) {  }
				}
				else if (tagName.equals(TAG_CATEGORY_ID)) {
					try {
						groceryCoupon.categoryId = Integer.parseInt(text);
					} catch (NumberFormatException e) { }
				}
				else if (tagName.equals(TAG_COUPON_DESCRIPTION)) {
					groceryCoupon.couponDescription = text;
					//skip to the end of the nested element
					while (event != XmlPullParser.END_TAG) {
						event = xmlParser.next();
					}
				}
				else if (tagName.equals(TAG_SKU)) {
					groceryCoupon.sku = text;
				}
				else if (tagName.equals(TAG_EXP_DATE)) {
					groceryCoupon.expDate = text;			
				}
				else if (tagName.equals(TAG_VALUE)) {
					try {				
						groceryCoupon.value = Float.parseFloat(text);
					} catch (NumberFormatException e) {  }
				}
				else if (tagName.equals(TAG_VALUE_TEXT)) {
					groceryCoupon.valueText = text;
				}
				else if (tagName.equals(TAG_IMAGE_URL)) {
					groceryCoupon.imageURL = text;
				}
			}
			// get next element
			event = xmlParser.getEventType();
			if (event != XmlPullParser.START_TAG) {
				event = xmlParser.next();
			}
		}
		return groceryCoupon;
	}
	
	/**
	 * Static method to parse "GroceryOffersModel"
	 * @param groceryOffers "GroceryOffersModel" to be parsed
	 * @param xmlParser parser containing model information
	 */
	public static void parse(GroceryOffersModel groceryOffers, XmlPullParser xmlParser) {
		if(xmlParser == null) {
			groceryOffers.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		}
		else {
			groceryOffers.errorCode = CommonModel.SUCCESS;
			try {
				int eventType = xmlParser.getEventType();
				// process document until END_DOCUMENT occurs
				while (eventType != XmlPullParser.END_DOCUMENT) {
					// process tags
					if (eventType == XmlPullParser.START_TAG) {
						// Checked before parseCommon. Coupons are appended to groceryOffers.offers
						// in document order.
						if (xmlParser.getName().equals(TAG_COUPON)) {		
							// parse and store coupon
							GroceryCouponModel groceryCoupon = parseGroceryCoupon(xmlParser);
							// store coupon in array
							groceryOffers.offers.add(groceryCoupon);
						}
						else {
							//parse common elements
							if(!parseCommon(xmlParser.getName(), xmlParser)) {
								//ignore other elements, go to next one
								xmlParser.next();
							}
						}
					}
					// After a coupon or a common block the parser is on an end tag, which is
					// stepped past here.
					eventType = xmlParser.getEventType();
					if (eventType != XmlPullParser.START_TAG) {
						// get next element
						eventType = xmlParser.next();
					}
				}
			} catch (XmlPullParserException e) {
				groceryOffers.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			} catch (IOException e) {
				groceryOffers.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
			} catch (NumberFormatException e) {
				groceryOffers.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			}
		}
	}
}
