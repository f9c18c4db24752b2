/*
 * Reads an XML response whose appLevel element holds level, swipe, points, multiplier and prize
 * values, and stores them in an AppLevelModel. parse scans the stream and, on each appLevel start
 * tag, calls parseAppLevel to consume everything up to the matching end tag. Other top-level tags
 * go to the inherited parseCommon. The model's errorCode starts as success and is replaced when
 * the reader fails.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.AppLevelModel;
import com.welrinia.networking.model.CommonModel;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/*To Handle AppLevel Type Response*/
public class AppLevelParser extends CommonParser{
	
	

	/**
	 * Name of the wrapper element; parseAppLevel stops at its end tag.
	 */
	public static String TAG_APP_LEVEL = "appLevel";

	public static String TAG_CURRENT_LEVEL = "currentLevel";
	public static String TAG_AT_LAST_LEVEL = "atLastLevel";
	public static String TAG_COMPLETED_SWIPES_PERCENT = "completedSwipesPercent";
	
	public static String TAG_SWIPES_REQUIRED = "swipesRequired";
	public static String TAG_SWIPES_GRANTED = "swipesGranted";
	
	public static String TAG_COIN_STACK = "coinStack";
	public static String TAG_CART = "cart";
	public static String TAG_DOLLAR = "dollar";
	public static String TAG_QUEEN = "queen";
	public static String TAG_TROPHY = "trophy";

	public static String TAG_CART2 = "cart2";
	public static String TAG_HEART = "heart";
	
	public static String TAG_REWARD_BOX = "rewardBox";
	
	public static String TAG_MUL_DOUBLE = "double";
	public static String TAG_MUL_TRIPLE = "triple";
	
	public static String TAG_PRIZE = "prize";
	public static String TAG_OUTPUT = "output";
	
	public static String TAG_MAXPRIZE_THIS_LEVEL = "maxPrizeThisLevel";
	public static String TAG_MAXPRIZE_NEXT_LEVEL = "maxPrizeNextLevel";
	
	
	
	/**
	 * Accepts a null model, creates one in that case, and returns whichever model it filled. The
	 * parser must sit on the appLevel start tag, because the first next() steps past it.
	 */
	public static AppLevelModel parseAppLevel(XmlPullParser xpp, AppLevelModel model) throws XmlPullParserException, IOException, NumberFormatException {
		if (null == model) {
			model = new AppLevelModel();
		}
		
		// reads until the closing appLevel tag
		for (int eventType = xpp.next(); eventType != XmlPullParser.END_DOCUMENT && !(eventType == XmlPullParser.END_TAG && xpp.getName().equals(TAG_APP_LEVEL)); eventType = (xpp.getEventType() == XmlPullParser.START_TAG ? XmlPullParser.START_TAG : xpp.next())) {
	           // A start tag met while fetching text is kept by the update step and handled on the
	           // next pass. Tags with names not listed below are read past and ignored.
	           if(eventType == XmlPullParser.START_TAG) {
		           String tagName = xpp.getName();
		           String text = "";

		           // An empty element yields an empty string, which Integer.parseInt rejects, so
		           // numeric fields fall back to 0. For example, both <prize></prize> and
		           // <prize>2.5</prize> store 0.
		           if (xpp.next() == XmlPullParser.TEXT) {
		        	   text = xpp.getText();
		           }
		           
		           // This check is a separate if, so a currentLevel tag is also tested against the
		           // else-if chain below, where no name matches it.
		           if (tagName.equals(TAG_CURRENT_LEVEL)) {
					try {
						model.currentLevel = Integer.parseInt(text);
					} catch (NumberFormatException e) {
						model.currentLevel = 0;
						
					}
					} 
		           if (tagName.equals(TAG_AT_LAST_LEVEL)) {
						try {
							model.atLastLevel = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.atLastLevel = 0;
							
						}
					} else if (tagName.equals(TAG_COMPLETED_SWIPES_PERCENT)) {
						// completedSwipesPercent is the only float field: text 37.5 stores 37.5f,
						// while unreadable text stores 0.0f.
						try {
							model.completedSwipesPercent = Float.parseFloat(text);
						} catch (NumberFormatException e) {
							model.completedSwipesPercent = 0.0f;
							
						}

					} else if (tagName.equals(TAG_SWIPES_REQUIRED)) {
						try {
							model.swipesRequired = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.swipesRequired = 0;
							
						}
					} else if (tagName.equals(TAG_SWIPES_GRANTED)) {
						try {
							model.swipesGranted = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.swipesGranted = 0;
							
						}
					} else if (tagName.equals(TAG_COIN_STACK)) {
						try {
							model.coinStackPoints = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.coinStackPoints = 0;
							
						}
					} else if (tagName.equals(TAG_CART)) {
						try {
							model.cartPoints = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.cartPoints = 0;
							
						}

					} else if (tagName.equals(TAG_DOLLAR)) {
						try {
							model.dollarPoints = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.dollarPoints = 0;
						}
					} else if (tagName.equals(TAG_QUEEN)) {
						try {
							model.queenPoints = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.queenPoints = 0;
						}
					} else if (tagName.equals(TAG_TROPHY)) {
						try {
							model.trophyPoints = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.trophyPoints = 0;
						}
					} else if (tagName.equals(TAG_CART2)) {
						try {
							model.cart2Points = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.cart2Points = 0;
							
						}
					} else if (tagName.equals(TAG_HEART)) {
						try {
							model.heartPoints = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.heartPoints = 0;
							
						}
					} else if (tagName.equals(TAG_REWARD_BOX)) {
						try {
							model.rewardBoxPoints = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.rewardBoxPoints = 0;
							
						}

					} else if (tagName.equals(TAG_MUL_DOUBLE)) {
						try {
							model.doubleMultiplier = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.doubleMultiplier = 0;
						}
					} else if (tagName.equals(TAG_MUL_TRIPLE)) {
						try {
							model.tripleMultiplier = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.tripleMultiplier = 0;
						}
					} else if (tagName.equals(TAG_PRIZE)) {
						try {
							model.prize = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.prize = 0;
						}
					} else if (tagName.equals(TAG_OUTPUT)) {
						// The output text is stored as is, with no trimming or parsing, so an
						// empty element gives an empty string.
						model.machineOutput = text;

					} else if (tagName.equals(TAG_MAXPRIZE_THIS_LEVEL)) {
						try {
							model.maxPrizeThisLevel = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.maxPrizeThisLevel = 0;
						}
					} else if (tagName.equals(TAG_MAXPRIZE_NEXT_LEVEL)) {
						try {
							model.maxPrizeNextLevel = Integer.parseInt(text);
						} catch (NumberFormatException e) {
							model.maxPrizeNextLevel = 0;
						}
					}
	           }
		}
		
		return model;
	}

	/**
	 * model must be non-null because errorCode is written first. parseAppLevel fills this same
	 * object in place, so its return value is not needed.
	 */
	public static void parse(AppLevelModel model, XmlPullParser xpp) {
		if (null == xpp) {
			model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
		} else {
			model.errorCode = CommonModel.SUCCESS;
			
			try {
				
				for (int eventType = xpp.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = (xpp.getEventType() == XmlPullParser.START_TAG ? XmlPullParser.START_TAG : xpp.next())) {
		           if(eventType == XmlPullParser.START_TAG) {
	
		        	   if (xpp.getName().equals(TAG_APP_LEVEL)) {
		        		   // parseAppLevel returns with the parser on the appLevel end tag, and
		        		   // next() steps past it before the loop checks the new event.
		        		   parseAppLevel(xpp, model);		
		        		   xpp.next();
	        		   } else if (!parseCommon(xpp.getName(), xpp)) {
	        			   xpp.next();  
	        		   }
		           } 
		        } 
	
			} catch (XmlPullParserException e) {
				// Values stored before the failure stay in the model alongside the error code.
				model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			} catch (IOException e) {
				model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
			} catch (NumberFormatException e) {
				model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
			}
		}
	}
}
