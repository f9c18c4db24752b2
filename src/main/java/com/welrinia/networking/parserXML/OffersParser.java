/*
 * Turns an XML pull-parser stream of offers into an OffersModel. parse walks the document, and at
 * each coupon, circular, circularPage or bonusBoxes_disabled start tag it meets, it hands the
 * parser to a per-type method; that method consumes events up to the element's own end tag and
 * returns a filled model, which is appended to model.offers. The per-type methods share the
 * parseStoreLogo, parseImage and parseComment helpers, and each helper must be entered while the
 * parser still sits on its start tag. Every loop uses one stepping rule: after handling an event,
 * advance only if the current event is not already a start tag, so a start tag reached while
 * reading a leaf is not skipped. Most bad numbers fall back to defaults, and parse turns XML, I/O
 * and number exceptions into an error code instead of propagating them.
 */
package com.welrinia.networking.parserXML;

import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.networking.model.CircularModel;
import com.welrinia.networking.model.CircularPageModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Apart from the tag-name constants, the methods shown keep no state of their own; everything
 * flows through the parser position and the models passed in, and parse defers unknown tags to
 * parseCommon from CommonParser.
 */
public class OffersParser extends CommonParser {

    // Top-level offer tags
    public static String TAG_COUPON = "coupon"; // CouponModel
    public static String TAG_CIRCULAR = "circular"; // CircularModel
    public static String TAG_CIRCULAR_PAGE = "circularPage"; // CircularPageModel
    /**
     * parse matches this exact name, so bonus-box data is read only from elements literally named
     * bonusBoxes_disabled; an element named bonusBoxes falls through to parseCommon like any other
     * unknown tag.
     */
    public static String TAG_BONUS_BOXES = "bonusBoxes_disabled"; // BonusBoxesModel
    /**
     * multipliers, nativeAd and nativePosition are single-value tags read inline by parse rather
     * than by a helper, each storing one integer on the OffersModel.
     */
    public static String TAG_MULTIPLIERS = "multipliers";
    public static String TAG_NATIVEAD = "nativeAd";
    public static String TAG_NATIVEPOSITION = "nativePosition";

    // Use for BonusBoxes
    public static String TAG_BONUS_BOX_ROUND_ID = "bonusRoundID";
    /**
     * text1 and text2 are copied into the bonus-box model as raw strings, without trimming.
     */
    public static String TAG_TEXT1 = "text1";
    public static String TAG_TEXT2 = "text2";
    /**
     * box1 through box10 map to boxValues indexes 0 through 9 in parseBonusBoxes, so box1 fills
     * index 0 and box10 fills index 9.
     */
    public static String TAG_BOX1 = "box1";
    public static String TAG_BOX2 = "box2";
    public static String TAG_BOX3 = "box3";
    public static String TAG_BOX4 = "box4";
    public static String TAG_BOX5 = "box5";
    public static String TAG_BOX6 = "box6";
    public static String TAG_BOX7 = "box7";
    public static String TAG_BOX8 = "box8";
    public static String TAG_BOX9 = "box9";
    public static String TAG_BOX10 = "box10";

    // Use for Coupon Model
    public static String TAG_MERID = "merID";
    public static String TAG_DEALID = "dealID";
    public static String TAG_COUPONTITLE = "couponTitle";
    public static String TAG_DESCRIPTION = "description";
    /**
     * couponTitle and title both write the couponTitle field, so when a coupon carries both,
     * whichever appears later in the element wins.
     */
    public static String TAG_TITLE = "title";
    public static String TAG_ADDEALID = "adDealID";
    public static String TAG_PLACEMENTID = "placementID";
    public static String TAG_CREATIVEID = "creativeID";
    public static String TAG_OFFERID = "offerID";
    public static String TAG_PRIVACYPOLICYURL = "privacyPolicyURL";
    public static String TAG_CATEGORY = "category";
    public static String TAG_SUBCATEGORY = "subCategory";
    public static String TAG_LINK = "link";
    public static String TAG_COUPONLINK = "couponLink";
    public static String TAG_WEB = "web";
    public static String TAG_FINEPRINT = "finePrint";
    public static String TAG_SPONS = "spons";
    public static String TAG_INCENTIVIZED = "incentivized";
    public static String TAG_SPONSORED_VALUE = "sponsoredValue";
    public static String TAG_PROVIDER = "provider";
    /**
     * Parsed as a long, with 0L when the text is not a number.
     */
    public static String TAG_TIBURON_OFFER_ID = "tiburonOfferID";
    public static String TAG_REQUIRED_FIELDS = "requiredFields";
    /**
     * tiburonUniqueHitKey is parsed as a long, while tiburonUniqueKey below is kept as a plain
     * string.
     */
    public static String TAG_TIBURON_UNIQUE_HIT_KEY = "tiburonUniqueHitKey";
    public static String TAG_TIBURON_UNIQUE_KEY = "tiburonUniqueKey";
    public static String TAG_EXPIRATIONDATE_COUPON = "expirationDate";
    public static String TAG_REGISTRATION_FIELDS = "registrationFields";

    // Use for Circular Model
    public static String TAG_STOREALIAS = "storeAlias";
    /**
     * This and TAG_FLYER_EXP_DATE hold the same text, so circulars and circular pages both read
     * their expiration from an expDate child, while coupons use expirationDate.
     */
    public static String TAG_EXPIRATIONDATE_CIRCULAR = "expDate";
    public static String TAG_DEALSAVAILABLE = "dealsAvailable";
    public static String TAG_FLYERAVAILABLE = "flyerAvailable";

    // Use for Circular Page Model
    public static String TAG_FLYER_EXP_DATE = "expDate";
    /**
     * Read only by parseCircularPage, as an integer page number that falls back to 0.
     */
    public static String TAG_PAGE = "page";

    // Use for currently parsed xml items
    public static String TAG_STORENAME = "storeName";
    public static String TAG_STORELOGO = "storeLogo";
    public static String TAG_STOREURL = "storeURL";
    public static String TAG_CHAINID = "chainID";
    public static String TAG_DAYSLEFT = "daysLeft";
    public static String TAG_CPQRANK = "cpqRank";
    public static String TAG_VOTEUP = "voteUp";
    public static String TAG_VOTEDOWN = "voteDown";
    public static String TAG_VOTEUPPERCENT = "voteUpPercent";
    public static String TAG_VOTEDOWNPERCENT = "voteDownPercent";
    public static String TAG_STOREID = "storeID";
    public static String TAG_USERVOTE = "userVote";
    /**
     * The value of daysSaved is stored in the alertAgeDays field, not in a field of the same name.
     */
    public static String TAG_DAYSSAVED = "daysSaved";


    // Use for sub xml items
    public static String TAG_URL = "URL";
    public static String TAG_WIDTH = "width";
    public static String TAG_HEIGHT = "height";
    public static String TAG_IMAGE = "image";

    // Use for Comment Model
    public static String TAG_COMMENT = "comment";
    /**
     * These names are matched only inside parseComment; the same names directly under a coupon
     * match no branch there and are dropped.
     */
    public static String TAG_COMMENT_USER_ID = "userID";
    public static String TAG_COMMENT_NAME = "name";
    public static String TAG_COMMENT_TEXT = "text";

    // Use for Coupon Model
    public static String TAG_SPONSOREDDEAL = "sponsoredDeal";
    /**
     * sponsoredLink is kept as a string, while sponsoredDeal is parsed as an integer that falls
     * back to 0.
     */
    public static String TAG_SPONSOREDLINK = "sponsoredLink";

    // Use for multiple models
    public static String TAG_IMAGEURL = "imageURL";
    /**
     * logoPath is read only by parseCoupon, which adds a scheme when one is missing.
     */
    public static String TAG_LOGOPATH = "logoPath";

    /**
     * Called with the parser on a comment start tag; it fills the given Comment from its userID,
     * name and text children and stops on the matching comment end tag. A userID that is not an
     * integer becomes 0, as with 'abc' or an empty element, where the text stays empty; name and
     * text are stored untrimmed.
     */
    private static void parseComment(XmlPullParser parser, OfferModel.Comment comment) throws XmlPullParserException, IOException, NumberFormatException {
        int eventType = parser.next();
        while(eventType != XmlPullParser.END_DOCUMENT) {
            // Stopping on this end tag, not consuming it, leaves the caller's loop to step past it
            // with its own next().
            if(eventType == XmlPullParser.END_TAG && parser.getName().equals(TAG_COMMENT)) {
                break;
            }
            if(eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Stays empty when the child has no text, so an empty name element stores an empty
                // string.
                String text = "";
                eventType = parser.next();
                if(eventType == XmlPullParser.TEXT) {
                    text = parser.getText();
                }
                if(tag.equals(TAG_COMMENT_USER_ID)) {
                    try {
                        comment.userID = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        comment.userID = 0;
                    }
                } else if(tag.equals(TAG_COMMENT_NAME)) {
                    comment.name = text;
                } else if(tag.equals(TAG_COMMENT_TEXT)) {
                    comment.text = text;
                }
            }
            // Re-read the current event after the leaf read; if the leaf's next() already landed
            // on a start tag (a child with nested elements and no text), keep it so the next pass
            // handles it instead of stepping over it.
            eventType = parser.getEventType();
            if(eventType != XmlPullParser.START_TAG)
                eventType = parser.next();
        }
    }

    /**
     * Handles both a plain-text image and one with URL, width and height children. Plain text goes
     * to imageURL. Any other first event, such as the image end tag, returns
     * without reading anything.
     */
    private static void parseImage(XmlPullParser parser, OfferModel model) throws XmlPullParserException, IOException, NumberFormatException {
        // Entered on the image start tag, so this first next() reads the element's content.
        int eventType = parser.next();
        // Plain text content is taken as is, without nested URL/width/height
         if(eventType == XmlPullParser.TEXT && parser.getText().trim().length() != 0) {
            // Trimmed, so '  a.png  ' becomes 'a.png'; the following next() moves past the text,
            // and the caller's loop handles whatever event it lands on.
            model.imageURL = parser.getText().trim();
            parser.next();
            return;
         } else if(eventType == XmlPullParser.TEXT) {
            // Whitespace-only text carries no URL, so it is skipped to reach what follows,
            // normally the first child start tag.
            eventType = parser.next();
         }
         if(eventType != XmlPullParser.START_TAG) {
            return;
        }
        while(eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.END_TAG && parser.getName().equals(TAG_IMAGE)) {
                break;
            }
            if(eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                eventType = parser.next();
                // Read right after next(), so this is the child's text for a URL, width or height
                // element; width and height fall back to 0 when it is not an integer, e.g. 300
                // from '300' and 0 from 'wide'.
                String text = parser.getText();
                if(tag.equals(TAG_URL)) {
                    model.imageURL = text;
                } else if(tag.equals(TAG_WIDTH)) {
                    try {
                        model.imageWidth = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.imageWidth = 0;
                    }
                } else if(tag.equals(TAG_HEIGHT)) {
                    try {
                        model.imageHeight = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.imageHeight = 0;
                    }
                }
            }
            // The leaf's TEXT or END_TAG is stepped past here, while a start tag is kept for the
            // next pass.
            eventType = parser.getEventType();
            if(eventType != XmlPullParser.START_TAG)
                eventType = parser.next();
        }
    }

    /**
     * Reads storeLogo in either layout: plain text becomes storeLogo directly, or URL, width and
     * height children fill storeLogo, storeLogoWidth and storeLogoHeight. Like parseImage, it is
     * entered on the storeLogo start tag.
     */
    private static void parseStoreLogo(XmlPullParser parser, OfferModel model) throws XmlPullParserException, IOException, NumberFormatException {
        int eventType = parser.next();
        if(eventType == XmlPullParser.TEXT) {
            // Trimmed text is kept even when blank, so an element holding only whitespace before
            // its children sets storeLogo to an empty string, which a URL child then overwrites.
            model.storeLogo = parser.getText().trim();
            eventType = parser.next();
            // Returns unless the text was blank and the very next event is a URL, width or height
            // start tag. A storeLogo element with the text 'logo.png' returns here with storeLogo
            // 'logo.png'; one with a blank line and then a URL child goes on into the loop, with
            // the parser already on the URL start tag. Blank text followed by some other start tag
            // returns with the parser on that tag, which the caller's loop keeps.
            if(model.storeLogo.length() != 0 || eventType != XmlPullParser.START_TAG || (!parser.getName().equals(TAG_URL) && !parser.getName().equals(TAG_WIDTH) && !parser.getName().equals(TAG_HEIGHT))) {
                return;
            }
        } else if(eventType != XmlPullParser.START_TAG) {
            // An empty element's end tag, or any other event that is neither text nor a start tag,
            // ends here with storeLogo unchanged.
            return;
        }

        //continue new format of XML response store logo
        while(eventType != XmlPullParser.END_DOCUMENT) {
            // The loop ends on the storeLogo end tag, leaving it for the caller's loop to step
            // past.
            if(eventType == XmlPullParser.END_TAG && parser.getName().equals(TAG_STORELOGO)) {
                break;
            }
            if(eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                eventType = parser.next();
                String text = parser.getText();
                // Only the URL child sets storeLogo, so an element with width and height but no
                // URL keeps storeLogo as it was before this element, or as the empty string set
                // above.
                if(tag.equals(TAG_URL)) {
                    model.storeLogo = text;
                } else if(tag.equals(TAG_WIDTH)) {
                    try {
                        model.storeLogoWidth = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.storeLogoWidth = 0;
                    }
                } else if(tag.equals(TAG_HEIGHT)) {
                    try {
                        model.storeLogoHeight = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.storeLogoHeight = 0;
                    }
                }
            }
            eventType = parser.getEventType();
            if(eventType != XmlPullParser.START_TAG)
                eventType = parser.next();
        }
    }

    /**
     * Builds a CouponModel from the children of one coupon element, entered on its start tag and
     * stopping on its end tag. Leaf values are read as the TEXT event right after each child start
     * tag; a missing or empty value leaves text empty, so string fields become '' and numeric
     * fields fall back to 0 through the caught NumberFormatException.
     */
    private static CouponModel parseCoupon(XmlPullParser parser) throws XmlPullParserException, IOException, NumberFormatException {
        CouponModel model = new CouponModel();
        int eventType = parser.next();
        while(eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.END_TAG && parser.getName().equals(TAG_COUPON)) {
                break;
            }
            if(eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                // Defaults to empty, so an element with no text, such as an empty category, stores
                // '' rather than null.
                String text = "";
                // Do not step for storeLogo, image or comment. Their helpers begin with their own
                // next() and would otherwise miss their first content event.
                if (!tag.equals(TAG_STORELOGO) && !tag.equals(TAG_IMAGE) && !tag.equals(TAG_COMMENT)) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        text = parser.getText();
                    }
                }
                // Each branch below matches one child name. Unmatched names are ignored, but the
                // stepping still walks into their children, so a nested element that reuses a
                // known name is still stored.
                if(tag.equals(TAG_STOREID)) {
                    model.storeID = text;
                } else if(tag.equals(TAG_MERID)) {
                    try {
                        // For example, '42' gives merID 42, while '' or '4x' falls back to 0.
                        model.merID = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.merID = 0;
                    }
                } else if(tag.equals(TAG_DEALID)) {
                    try {
                        // dealID is a long, so values beyond the int range, such as 3000000000,
                        // still parse.
                        model.dealID = Long.parseLong(text);
                    } catch (NumberFormatException nfe) {
                        model.dealID = 0L;
                    }
                } else if(tag.equals(TAG_COUPONTITLE)) {
                    model.couponTitle = text;
                } else if(tag.equals(TAG_TITLE)) {
                    model.couponTitle = text;
                } else if(tag.equals(TAG_DESCRIPTION)) {
                    model.description = text;
                } else if(tag.equals(TAG_ADDEALID)) {
                    model.adDealID = text;
                } else if(tag.equals(TAG_CATEGORY)) {
                    model.category = text;
                } else if(tag.equals(TAG_SUBCATEGORY)) {
                    model.subCategory = text;
                } else if(tag.equals(TAG_LINK)) {
                    model.link = text;
                } else if(tag.equals(TAG_COUPONLINK)) {
                    // couponLink is trimmed, unlike link above, so surrounding whitespace or
                    // newlines around the value are dropped.
                    model.couponLink = text.trim();
                } else if(tag.equals(TAG_WEB)) {
                    try {
                        model.web = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.web = 0;
                    }
                } else if(tag.equals(TAG_FINEPRINT)) {
                    model.finePrint = text;
                } else if(tag.equals(TAG_SPONS)) {
                    try {
                        model.spons = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.spons = 0;
                    }
                } else if(tag.equals(TAG_INCENTIVIZED)) {
                    try {
                        model.incentivized = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.incentivized = 0;
                    }
                } else if (tag.equals(TAG_SPONSORED_VALUE)) {
                    try {
                        // The sponsoredValue text lands in the value field, e.g. '1.5' gives 1.5,
                        // and non-numeric text gives 0.0.
                        model.value = Double.parseDouble(text);
                    } catch (NumberFormatException nfe) {
                        model.value = 0.0;
                    }
                } else if (tag.equals(TAG_EXPIRATIONDATE_COUPON)) {
                    model.expirationDate = text;
                } else if(tag.equals(TAG_STORENAME)) {
                    model.storeName = text;
                } else if(tag.equals(TAG_STORELOGO)) {
                    // Called with the parser still on the storeLogo start tag, because the
                    // pre-read above skips this tag.
                    parseStoreLogo(parser, model);
                } else if(tag.equals(TAG_STOREURL)) {
                    model.storeURL = text;
                } else if(tag.equals(TAG_CHAINID)) {
                    try {
                        model.chainID = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.chainID = 0;
                    }
                } else if(tag.equals(TAG_DAYSLEFT)) {
                    try {
                        model.daysLeft = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.daysLeft = 0;
                    }
                } else if(tag.equals(TAG_IMAGEURL)) {
                    // imageURL is trimmed here, and parseImage writes the same field, so an image
                    // child later in the coupon overwrites this value.
                    model.imageURL = text.trim();
                } else if(tag.equals(TAG_LOGOPATH) ) {
                     model.logoPath = text.trim();
                     // prepend "http://" when the scheme is missing
                            if (!model.logoPath.startsWith("http"))
                                model.logoPath = "http://" + model.logoPath;
               
                } else if(tag.equals(TAG_CPQRANK)) {
                    try {
                        model.cpqRank = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.cpqRank = 0;
                    }
                } else if(tag.equals(TAG_VOTEUP)) {
                    try {
                        model.voteUp = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.voteUp = 0;
                    }
                } else if(tag.equals(TAG_VOTEDOWN)) {
                    try {
                        model.voteDown = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.voteDown = 0;
                    }
                } else if(tag.equals(TAG_VOTEUPPERCENT)) {
                    try {
                        // Parsed as a double, so '87.5' is kept with its fraction; non-numeric
                        // text gives 0.0.
                        model.voteUpPercent = Double.parseDouble(text);
                    } catch (NumberFormatException nfe) {
                        model.voteUpPercent = 0.0;
                    }
                } else if(tag.equals(TAG_VOTEDOWNPERCENT)) {
                    try {
                        model.voteDownPercent = Double.parseDouble(text);
                    } catch (NumberFormatException nfe) {
                        model.voteDownPercent = 0.0;
                    }
                } else if(tag.equals(TAG_IMAGE)) {
                    // Entered on the image start tag, which was left unread above so that
                    // parseImage's own first next() reaches the content.
                    parseImage(parser, model);
                } else if(tag.equals(TAG_COMMENT)) {
                    // The list is created only when the first comment arrives and the field is
                    // still null; each parsed comment is then appended in document order.
                    if(model.comments == null)
                        model.comments = new ArrayList<OfferModel.Comment>();
                    OfferModel.Comment comment = new OfferModel.Comment();
                    // parseComment stops on the comment end tag, which the stepping at the bottom
                    // of this loop moves past.
                    parseComment(parser, comment);
                    model.comments.add(comment);
                } else if(tag.equals(TAG_USERVOTE)) {
                    try {
                        model.userVote = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.userVote = 0;
                    }
                } else if(tag.equals(TAG_DAYSSAVED)) {
                    try {
                        // daysSaved is stored as alertAgeDays, with 0 when the text is not an
                        // integer.
                        model.alertAgeDays = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.alertAgeDays = 0;
                    }
                } else if(tag.equals(TAG_PLACEMENTID)) {
                	// placementID, creativeID, offerID and privacyPolicyURL are stored as raw,
                	// untrimmed strings.
                	model.placementID = text;
                } else if (tag.equals(TAG_CREATIVEID)) {
                	model.creativeID = text;
                } else if (tag.equals(TAG_OFFERID)) {
                	model.offerID = text;
                } else if (tag.equals(TAG_PRIVACYPOLICYURL)) {
                	model.privacyPolicyURL = text;
                } else if (tag.equals(TAG_SPONSOREDLINK)) {
                	model.sponsoredLink = text;
                } else if (tag.equals(TAG_SPONSOREDDEAL)) {
                	try {
                		// sponsoredDeal is parsed as an int, so e.g. '1' gives 1 and an empty
                		// element gives 0.
                		model.sponsoredDeal = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                    	model.sponsoredDeal = 0;
                    }
                } else if (tag.equals(TAG_PROVIDER)) {
                	model.provider = text;
                } else if (tag.equals(TAG_TIBURON_UNIQUE_KEY)) {
                    model.tiburonUniqueKey = text;
                } else if (tag.equals(TAG_REQUIRED_FIELDS)) {
                    model.requiredFields = text;
                } else if (tag.equals(TAG_TIBURON_OFFER_ID)) {
                    try {
                        // Parsed as a long, with 0L when the text is empty or not a number.
                        model.tiburonOfferID = Long.parseLong(text);
                    } catch (NumberFormatException nfe) {
                        model.tiburonOfferID = 0L;
                    }
                } else if (tag.equals(TAG_TIBURON_UNIQUE_HIT_KEY)) {
                    try {
                        // Same long handling as tiburonOfferID: e.g. '123' gives 123L and 'abc'
                        // gives 0L.
                        model.tiburonUniqueHitKey = Long.parseLong(text);
                    } catch (NumberFormatException nfe) {
                        model.tiburonUniqueHitKey = 0L;
                    }
                }
            }
            // After a leaf read, the parser sits on its TEXT or END_TAG and is moved on; when a
            // read or helper left it on a start tag, that tag is kept for the next pass, because
            // stepping unconditionally would skip it.
            eventType = parser.getEventType();
            if(eventType != XmlPullParser.START_TAG)
                eventType = parser.next();
        }
        // Returned with the parser on the coupon end tag, which parse then steps past.
        return model;
    }


    /**
     * Same walk as parseCoupon, but for a circular element, with storeAlias, expDate,
     * dealsAvailable and flyerAvailable in place of the coupon-only fields; it ends on the
     * circular end tag.
     */
    private static CircularModel parseCircular(XmlPullParser parser) throws XmlPullParserException, IOException, NumberFormatException {
        CircularModel model = new CircularModel();
        int eventType = parser.next();
        while(eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.END_TAG && parser.getName().equals(TAG_CIRCULAR)) {
                break;
            }
            if(eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String text = "";
                // storeLogo, image and comment are not pre-read, because their helpers perform the
                // first next() themselves.
                if (!tag.equals(TAG_STORELOGO) && !tag.equals(TAG_IMAGE) && !tag.equals(TAG_COMMENT)) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        text = parser.getText();
                    }
                }
                if(tag.equals(TAG_STOREID)) {
                    model.storeID = text;
                } else if(tag.equals(TAG_STOREALIAS)) {
                    model.storeAlias = text;
                } else if (tag.equals(TAG_EXPIRATIONDATE_CIRCULAR)) {
                    // Filled from the expDate child, the circular's counterpart to the coupon's
                    // expirationDate.
                    model.expirationDate = text;
                } else if(tag.equals(TAG_DEALSAVAILABLE)) {
                    try {
                        // For example, '12' gives 12, and an empty or non-numeric value gives 0.
                        model.dealsAvailable = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.dealsAvailable = 0;
                    }
                } else if (tag.equals(TAG_FLYERAVAILABLE)) {
                    try {
                        model.flyerAvailable = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.flyerAvailable = 0;
                    }
                } else if(tag.equals(TAG_STORENAME)) {
                    model.storeName = text;
                } else if(tag.equals(TAG_STORELOGO)) {
                    parseStoreLogo(parser, model);
                } else if(tag.equals(TAG_STOREURL)) {
                    model.storeURL = text;
                } else if(tag.equals(TAG_CHAINID)) {
                    try {
                        model.chainID = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.chainID = 0;
                    }
                } else if(tag.equals(TAG_DAYSLEFT)) {
                    try {
                        model.daysLeft = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.daysLeft = 0;
                    }
                } else if(tag.equals(TAG_IMAGEURL)) {
                    model.imageURL = text.trim();
                } else if(tag.equals(TAG_CPQRANK)) {
                    try {
                        model.cpqRank = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.cpqRank = 0;
                    }
                } else if(tag.equals(TAG_VOTEUP)) {
                    try {
                        model.voteUp = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.voteUp = 0;
                    }
                } else if(tag.equals(TAG_VOTEDOWN)) {
                    try {
                        model.voteDown = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.voteDown = 0;
                    }
                } else if(tag.equals(TAG_VOTEUPPERCENT)) {
                    try {
                        model.voteUpPercent = Double.parseDouble(text);
                    } catch (NumberFormatException nfe) {
                        model.voteUpPercent = 0.0;
                    }
                } else if(tag.equals(TAG_VOTEDOWNPERCENT)) {
                    try {
                        model.voteDownPercent = Double.parseDouble(text);
                    } catch (NumberFormatException nfe) {
                        model.voteDownPercent = 0.0;
                    }
                } else if(tag.equals(TAG_IMAGE)) {
                    parseImage(parser, model);
                } else if(tag.equals(TAG_COMMENT)) {
                    // As in parseCoupon, the list is created on the first comment only when the
                    // field is null, then filled in document order.
                    if(model.comments == null)
                        model.comments = new ArrayList<OfferModel.Comment>();
                    OfferModel.Comment comment = new OfferModel.Comment();
                    parseComment(parser, comment);
                    model.comments.add(comment);
                } else if(tag.equals(TAG_USERVOTE)) {
                    try {
                        model.userVote = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.userVote = 0;
                    }
                } else if(tag.equals(TAG_DAYSSAVED)) {
                    try {
                        model.alertAgeDays = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.alertAgeDays = 0;
                    }
                }
            }
            eventType = parser.getEventType();
            if(eventType != XmlPullParser.START_TAG)
                eventType = parser.next();
        }
        return model;
    }

    /**
     * Unlike the other per-type methods, nothing here catches NumberFormatException: a non-numeric
     * or empty bonusRoundID or box value propagates out to parse, which records a parsing error
     * and stops reading the rest of the document.
     */
    private static BonusBoxesModel parseBonusBoxes(XmlPullParser parser) throws XmlPullParserException, IOException, NumberFormatException {
        BonusBoxesModel model = new BonusBoxesModel();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.END_TAG && parser.getName().equals(TAG_BONUS_BOXES)) {
                break;
            }
            if (eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String text = "";
                // Every child is pre-read, because no child of a bonus-box element is handed to a
                // helper.
                eventType = parser.next();
                if (eventType == XmlPullParser.TEXT) {
                    text = parser.getText();
                }
                if (tag.equals(TAG_BONUS_BOX_ROUND_ID)) {
                    // Stored as bonusRoundNumber, so '3' gives 3.
                    model.bonusRoundNumber = Integer.parseInt(text);
                } else if (tag.equals(TAG_TEXT1)) {
                    model.text1 = text;
                } else if (tag.equals(TAG_TEXT2)) {
                    model.text2 = text;
                } else if (tag.equals(TAG_BOX1)) {
                    // box1 lands at index 0; boxValues must already hold at least ten slots, since
                    // box10 writes index 9. A value like '2.5' becomes 2.5f.
                    model.boxValues[0] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX2)) {
                    model.boxValues[1] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX3)) {
                    model.boxValues[2] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX4)) {
                    model.boxValues[3] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX5)) {
                    model.boxValues[4] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX6)) {
                    model.boxValues[5] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX7)) {
                    model.boxValues[6] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX8)) {
                    model.boxValues[7] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX9)) {
                    model.boxValues[8] = Float.parseFloat(text);
                } else if (tag.equals(TAG_BOX10)) {
                    model.boxValues[9] = Float.parseFloat(text);
                }
            }
            eventType = parser.getEventType();
            if (eventType != XmlPullParser.START_TAG)
                eventType = parser.next();
        }
        return model;
    }

    /**
     * Same walk for a circularPage element, adding the integer page child. It has no comment
     * branch, so only storeLogo and image are left for helpers to read.
     */
    private static CircularPageModel parseCircularPage(XmlPullParser parser) throws XmlPullParserException, IOException, NumberFormatException {
        CircularPageModel model = new CircularPageModel();
        int eventType = parser.next();
        while(eventType != XmlPullParser.END_DOCUMENT) {
            if(eventType == XmlPullParser.END_TAG && parser.getName().equals(TAG_CIRCULAR_PAGE)) {
                break;
            }
            if(eventType == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                String text = "";
                if (!tag.equals(TAG_STORELOGO) && !tag.equals(TAG_IMAGE)) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        text = parser.getText();
                    }
                }
                if(tag.equals(TAG_STOREID)) {
                    model.storeID = text;
                } else if(tag.equals(TAG_STOREALIAS)) {
                    model.storeAlias = text;
                } else if (tag.equals(TAG_FLYER_EXP_DATE)) {
                    // TAG_FLYER_EXP_DATE is the same expDate name that parseCircular reads into
                    // its own expirationDate.
                    model.expirationDate = text;
                } else if(tag.equals(TAG_DEALSAVAILABLE)) {
                    try {
                        model.dealsAvailable = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.dealsAvailable = 0;
                    }
                } else if (tag.equals(TAG_FLYERAVAILABLE)) {
                    try {
                        model.flyerAvailable = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.flyerAvailable = 0;
                    }
                } else if(tag.equals(TAG_STORENAME)) {
                    model.storeName = text;
                } else if(tag.equals(TAG_STORELOGO)) {
                    parseStoreLogo(parser, model);
                } else if(tag.equals(TAG_STOREURL)) {
                    model.storeURL = text;
                } else if(tag.equals(TAG_CHAINID)) {
                    try {
                        model.chainID = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.chainID = 0;
                    }
                } else if(tag.equals(TAG_DAYSLEFT)) {
                    try {
                        model.daysLeft = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.daysLeft = 0;
                    }
                } else if(tag.equals(TAG_IMAGEURL)) {
                    model.imageURL = text.trim();
                } else if(tag.equals(TAG_CPQRANK)) {
                    try {
                        model.cpqRank = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.cpqRank = 0;
                    }
                } else if(tag.equals(TAG_VOTEUP)) {
                    try {
                        model.voteUp = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.voteUp = 0;
                    }
                } else if(tag.equals(TAG_VOTEDOWN)) {
                    try {
                        model.voteDown = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.voteDown = 0;
                    }
                } else if(tag.equals(TAG_VOTEUPPERCENT)) {
                    try {
                        model.voteUpPercent = Double.parseDouble(text);
                    } catch (NumberFormatException nfe) {
                        model.voteUpPercent = 0.0;
                    }
                } else if(tag.equals(TAG_VOTEDOWNPERCENT)) {
                    try {
                        model.voteDownPercent = Double.parseDouble(text);
                    } catch (NumberFormatException nfe) {
                        model.voteDownPercent = 0.0;
                    }
                } else if(tag.equals(TAG_IMAGE)) {
                    parseImage(parser, model);
                } else if(tag.equals(TAG_PAGE)) {
                    try {
                        // For example, '4' gives page 4, and a missing or non-numeric value gives
                        // 0.
                        model.page = Integer.parseInt(text);
                    } catch (NumberFormatException nfe) {
                        model.page = 0;
                    }
                }
            }
            eventType = parser.getEventType();
            if(eventType != XmlPullParser.START_TAG)
                eventType = parser.next();
        }
        return model;
    }

    /**
     * Fills model from a parser positioned at or before the offer elements. It starts from the
     * current event rather than calling next() first, so a parser still on START_DOCUMENT or
     * already on a start tag both work. Offers are appended to model.offers, which must already be
     * a list, in document order.
     */
    public static void parse(OffersModel model, XmlPullParser parser) {
        if(parser == null) {
            // A null parser is recorded as a network problem, and model.offers is left untouched.
            model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }
        // Set before the walk so that any caught exception below overwrites it; offers appended
        // before a failure stay in the list.
        model.errorCode = CommonModel.SUCCESS;
        try {
            int eventType = parser.getEventType();
            while(eventType != XmlPullParser.END_DOCUMENT) {
                if(eventType == XmlPullParser.START_TAG) {
                    if(parser.getName().equals(TAG_COUPON)) {
                        // Each per-type method returns with the parser on its element's end tag,
                        // which the bottom of this loop steps past.
                        CouponModel coupon = parseCoupon(parser);
                        model.offers.add(coupon);
                    } else if(parser.getName().equals(TAG_CIRCULAR)) {
                        CircularModel circular = parseCircular(parser);
                        model.offers.add(circular);
                    } else if(parser.getName().equals(TAG_CIRCULAR_PAGE)) {
                        CircularPageModel circular_page = parseCircularPage(parser);
                        model.offers.add(circular_page);
                    } else if(parser.getName().equals(TAG_BONUS_BOXES)) {
                        BonusBoxesModel bonusRound = parseBonusBoxes(parser);
                        model.offers.add(bonusRound);
                    } else if(parser.getName().equals(TAG_MULTIPLIERS)) {
                        eventType = parser.next();
                        if(eventType == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            // Defaults to 1 when the text is not an integer; an empty element
                            // leaves multipliersEnabled unchanged, since no TEXT event follows.
                            int multipliersAd = 1;
                            try {
                                multipliersAd = Integer.parseInt(text);
                            } catch (NumberFormatException nfe) {
                                // Nothing to do, default set above
                            }
                            model.multipliersEnabled = multipliersAd;
                        }
                        // This extra step moves past the value text. nativeAd and nativePosition
                        // omit it and rely on the bottom of the loop, which reaches the same place
                        // one step later.
                        parser.next();
                    }  else if(parser.getName().equals(TAG_NATIVEAD)) {
                        eventType = parser.next();
                        if(eventType == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            // Non-numeric text gives 1 in mopubAdsEnabled; an empty element leaves
                            // the field unchanged.
                            int mopubAd = 1;
                            try {
                                mopubAd = Integer.parseInt(text);
                            } catch (NumberFormatException nfe) {
                                // Nothing to do, default set above
                            }
                            model.mopubAdsEnabled = mopubAd;
                        }
                    }  else if(parser.getName().equals(TAG_NATIVEPOSITION)) {
                        eventType = parser.next();
                        if(eventType == XmlPullParser.TEXT) {
                            String text = parser.getText();
                            // Non-numeric text falls back to 10 before the range check below.
                            int mopubAdPos = 10;
                            try {
                            	mopubAdPos = Integer.parseInt(text);
                            } catch (NumberFormatException nfe) {
                                // Nothing to do, default set above
                            }
							// Clamped into 2 through 100: '1' becomes 2, '250' becomes 100 and 'x'
							// gives 10.
							if (mopubAdPos < 2) {
								mopubAdPos = 2;
							}
							if (mopubAdPos > 100) {
								mopubAdPos = 100;
							}
                            model.nativePosition = mopubAdPos;
                        }
                    } else if (!parseCommon(parser.getName(), parser)) {
                        // parseCommon receives every remaining start tag. When it reports false,
                        // the parser is stepped once; otherwise the event would still be this
                        // start tag, and the bottom of the loop, which never steps past a start
                        // tag, would hand the same tag back forever.
                        parser.next();
                    }
                }
                // Same stepping rule as the per-type methods: text and end tags are moved past,
                // and a start tag reached by a read above is kept for the next pass.
                eventType = parser.getEventType();
                if(eventType != XmlPullParser.START_TAG)
                    eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            // XML errors and number errors map to ERROR_PARSING_PROBLEM and I/O errors to
            // ERROR_NETWORK_PROBLEM; in each case the walk stops where it failed.
            model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        } catch (IOException e) {
            model.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
        } catch (NumberFormatException nfe) {
            // This can be reached through parseBonusBoxes, whose number conversions are not caught
            // inside, e.g. a box value of 'n/a'.
            model.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
        }
    }
}
