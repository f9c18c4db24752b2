/*
 * Collects every chain element of an XML response into a ChainsModel, one ChainModel per element.
 * parse scans the stream and, on each chain start tag, calls parseChain, which reads the child
 * elements up to the matching end tag. Other top-level tags go to the inherited parseCommon.
 * errorCode starts as success and is replaced if the reader throws.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.ChainModel;
import com.welrinia.networking.model.ChainsModel;
import com.welrinia.networking.model.CommonModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ChainsParser extends CommonParser {

	/**
	 * Each element with this name becomes one ChainModel, and parseChain stops at its end tag.
	 */
	public static String TAG_CHAIN = "chain";

	public static String TAG_FAVORITE = "favorite";
	public static String TAG_CHAINID = "chainID";
	public static String TAG_STOREID = "storeID";
	public static String TAG_DEALCOUNT = "dealCount";
	public static String TAG_COUPONCOUNT = "couponCount";
	public static String TAG_TOTALDEALCOUNT = "totalDealCount";
	public static String TAG_STORENAME = "storeName";
	public static String TAG_STORELOGO = "storeLogo";
	public static String TAG_DEALSAVAILABLE = "dealsAvailable";
	public static String TAG_FLYERAVAILABLE = "flyerAvailable";

	/**
	 * Called with the parser on a chain start tag, which the first next() consumes. It returns on
	 * the matching chain end tag, or at end of document, leaving the parser on that event.
	 */
	private static ChainModel parseChain(XmlPullParser xpp)
			throws XmlPullParserException, IOException {
		ChainModel model = new ChainModel();

		// reads until the closing chain tag
		for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT
				&& !(eventType == XmlPullParser.END_TAG && xpp.getName().equals(TAG_CHAIN)); eventType = (xpp.getEventType() == XmlPullParser.START_TAG ? XmlPullParser.START_TAG
				: xpp.next())) {
			// A child start tag returned by the text fetch is kept by the update step and handled
			// on the next pass. Unlisted names are skipped here without calling parseCommon.
			if (eventType == XmlPullParser.START_TAG) {
				String tagName = xpp.getName();
				String text = "";

				// text is empty when the element has no text or its first content is another tag.
				if (xpp.next() == XmlPullParser.TEXT) {
					text = xpp.getText();
				}

				// Numeric fields that are empty or not whole numbers store 0. A chain with
				// <dealCount/> or <dealCount>n/a</dealCount> therefore reports 0 deals, the same
				// as a real zero.
				if (tagName.equals(TAG_FAVORITE)) {
					try {
						model.favorite = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						model.favorite = 0;
					}
				} else if (tagName.equals(TAG_CHAINID)) {
					try {
						model.chainID = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						model.chainID = 0;
					}
				} else if (tagName.equals(TAG_STOREID)) {
					// storeID and storeName keep their raw text, while storeLogo is the only field
					// trimmed of surrounding whitespace.
					model.storeID = text;
				} else if (tagName.equals(TAG_DEALCOUNT)) {
					try {
						model.dealCount = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						model.dealCount = 0;
					}
				} else if (tagName.equals(TAG_COUPONCOUNT)) {
					try {
						model.couponCount = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						model.couponCount = 0;
					}
				} else if (tagName.equals(TAG_TOTALDEALCOUNT)) {
					try {
						model.totalDealCount = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						model.totalDealCount = 0;
					}
				} else if (tagName.equals(TAG_STORENAME)) {
					model.storeName = text;
				} else if (tagName.equals(TAG_STORELOGO)) {
					model.storeLogo = text.trim();
				} else if (tagName.equals(TAG_DEALSAVAILABLE)) {
					try {
						model.dealsAvailable = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						model.dealsAvailable = 0;
					}
				} else if (tagName.equals(TAG_FLYERAVAILABLE)) {
					try {
						model.flyerAvailable = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						model.flyerAvailable = 0;
					}
				}
			}
		}

		return model;
	}

	/**
	 * Chains are appended to model.chains in document order, so model.chains must be non-null
	 * before this is called.
	 */
	public static void parse(ChainsModel model, XmlPullParser xpp) {
		if (null == xpp) {
			model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		} else {
			model.errorCode = CommonModel.SUCCESS;

			try {

				for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = (xpp.getEventType() == XmlPullParser.START_TAG ? XmlPullParser.START_TAG
						: xpp.next())) {
					if (eventType == XmlPullParser.START_TAG) {

						if (xpp.getName().equals(TAG_CHAIN)) {
							// parseChain leaves the parser on the chain end tag, so the update
							// step's next() moves on to whatever follows.
							ChainModel chain = parseChain(xpp);
							model.chains.add(chain);
						} else if (!parseCommon(xpp.getName(), xpp)) {
							xpp.next();
						}
					}
				}

			} catch (XmlPullParserException e) {
				// A failure partway through keeps the chains already added, so the list can be
				// partial when errorCode reports an error.
				model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			} catch (IOException e) {
				model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
			} catch (NumberFormatException e) {
				model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			}
		}
	}
}
