/*
 * Turns a JSON offers response into an OffersModel holding coupons, store flyers and flyer pages,
 * and can add one bonus-round entry. parse is the entry point. It reads three arrays in a fixed
 * order and hands each element to a private helper that builds one model. It then sorts the list
 * by the order field, copies the feature settings, inserts the bonus entry at a clamped position
 * and finally calls parseCommon. All helpers share the TAG key constants and the same store-logo
 * fallback. Any JSONException stops the remaining steps and leaves whatever offers were already
 * added in the result.
 */
package com.welrinia.networking.parserJSON;

import android.content.Context;
import android.util.Log;

import com.welrinia.R;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.networking.model.CircularModel;
import com.welrinia.networking.model.CircularPageModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.OffersModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.PointsManager;
import com.welrinia.other.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so it is never instantiated for parsing. It reaches parseCommon
 * through its superclass, and that call is made only after everything else in parse has succeeded.
 */
public class OffersParser extends CommonParser {

    /**
     * JSON key names read by the parse helpers. They are public static but not final, so
     * reassigning one changes the key that every later parse looks up.
     */
    public static String TAG_TEXT1 = "text1";
    public static String TAG_TEXT2 = "text2";

    public static String TAG_COUPONS = "coupons";
    public static String TAG_MERID = "merID";
    public static String TAG_DEALID = "dealID";
    public static String TAG_COUPONTITLE = "couponTitle";
    public static String TAG_DESCRIPTION = "description";
    public static String TAG_ADDEALID = "adDealID";
    public static String TAG_PLACEMENTID = "placementID";
    public static String TAG_CREATIVEID = "creativeID";
    public static String TAG_OFFERID = "offerID";
    public static String TAG_PRIVACYPOLICYURL = "privacyPolicyURL";
    public static String TAG_DATAUSEURL = "dataUseURL";
    public static String TAG_CATEGORY = "category";
    public static String TAG_SUBCATEGORY = "subCategory";
    public static String TAG_LINK = "link";
    public static String TAG_COUPONLINK = "couponLink";
    public static String TAG_REDEEM_URL = "redeemURL";
    public static String TAG_WEB = "web";
    public static String TAG_FINEPRINT = "finePrint";
    public static String TAG_SPONS = "spons";
    public static String TAG_INCENTIVIZED = "incentivized";
    public static String TAG_SPONSORED_VALUE = "sponsoredValue";
    public static String TAG_PROVIDER = "provider";
    public static String TAG_TIBURON_OFFER_ID = "tiburonOfferID";
    public static String TAG_REQUIRED_FIELDS = "requiredFields";
    public static String TAG_TIBURON_UNIQUE_HIT_KEY = "tiburonUniqueHitKey";
    public static String TAG_TIBURON_UNIQUE_KEY = "tiburonUniqueKey";
    /**
     * Coupons read their expiry under this key, while flyers and flyer pages use the "expDate"
     * keys below.
     */
    public static String TAG_EXPIRATIONDATE_COUPON = "expirationDate";
    public static String TAG_REGISTRATION_FIELDS = "registrationFields";
    public static String TAG_CLIP_OR_SKIP_SETTINGS = "clipOrSkipSettings";
    public static String TAG_PROCESS_FIELDS = "processFields";
    public static String TAG_ADQUIRE_OFFER_UUID = "adQuireOfferUUID";
    public static String TAG_SESSION_UUID = "sessionUUID";

    public static String TAG_CIRCULARS = "flyers";
    public static String TAG_STOREALIAS = "storeAlias";
    /**
     * Holds the same string as TAG_FLYER_EXP_DATE. parseCircular reads this constant and
     * parseCircularPage reads the other, so changing only one of them makes the two flyer shapes
     * diverge.
     */
    public static String TAG_EXPIRATIONDATE_CIRCULAR = "expDate";
    public static String TAG_DEALSAVAILABLE = "dealsAvailable";
    public static String TAG_FLYERAVAILABLE = "flyerAvailable";
    public static String TAG_CIRCULAR_PAGES = "flyerPages";
    public static String TAG_FLYER_EXP_DATE = "expDate";
    public static String TAG_PAGE = "page";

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
    public static String TAG_DAYSSAVED = "daysSaved";
    public static String TAG_URL = "url";
    public static String TAG_WIDTH = "width";
    public static String TAG_HEIGHT = "height";
    public static String TAG_IMAGE = "image";
    public static String TAG_COMMENTS = "comments";
    public static String TAG_COMMENT_USER_ID = "userID";
    public static String TAG_COMMENT_NAME = "name";
    public static String TAG_COMMENT_TEXT = "text";
    public static String TAG_SPONSOREDDEAL = "sponsoredDeal";
    public static String TAG_SPONSOREDLINK = "sponsoredLink";
    public static String TAG_ORDER = "order";
    public static String TAG_SHIPPING_PRICE = "shippingPrice";
    public static String TAG_ORIGINAL_PRICE = "originalPrice";
    public static String TAG_SALE_PRICE = "salePrice";
    public static String TAG_IMAGEURL = "imageURL";
    public static String TAG_LOGOPATH = "logoPath";
    public static String TAG_MULTIPLIERS = "multipliers";
    public static String TAG_NATIVEAD = "nativeAd";
    public static String TAG_NATIVEPOSITION = "nativePosition";
    public static String TAG_SWIPEPOINTS = "swipePoints";
    public static String TAG_DOUBLEPOINTS = "doublePoints";
    public static String TAG_LEVELS = "levels";
    public static String TAG_NEGATIVE_COUPON = "negativeCoupon";

    public static String TAG_CLIP_OR_SKIP_BONUS_ROUNDS = "clipOrSkipBonusRound";
    public static String TAG_CLIP_OR_SKIP_BONUS_VALUES = "bonusValues";
    public static String TAG_CLIP_OR_SKIP_BONUS_ROUND = "round";

    /**
     * Builds one flyer-page model. storeID, storeAlias, expDate, storeName, chainID, daysLeft,
     * voteUp, voteDown and page are required, because their getters throw and the exception ends
     * the whole parse. The other fields are filled only when present.
     */
    private static CircularPageModel parseCircularPage(JSONObject obj) throws JSONException {
        CircularPageModel result = new CircularPageModel();

        result.storeID = obj.getString(TAG_STOREID);
        result.storeAlias = obj.getString(TAG_STOREALIAS);
        result.expirationDate = obj.getString(TAG_FLYER_EXP_DATE);
        result.storeName = obj.getString(TAG_STORENAME);

        // isNull is also true when the key is absent, so a missing logo and an explicit null logo
        // both skip this block.
        if(!obj.isNull(TAG_STORELOGO)) {
            boolean success = true;

            // First tries the object form with url, width and height. Any missing member, or a
            // logo that is not an object, sends control to the plain-string fallback below.
            try {
                JSONObject storeLogoObj = obj.getJSONObject(TAG_STORELOGO);
                result.storeLogo = storeLogoObj.getString(TAG_URL);
                result.storeLogoWidth = storeLogoObj.getInt(TAG_WIDTH);
                result.storeLogoHeight = storeLogoObj.getInt(TAG_HEIGHT);
            } catch (JSONException ex) {
                success = false;
            }

            // If this string read also fails, storeLogo keeps whatever the object branch set,
            // which may be the url assigned before width or height failed.
            if(!success) {
                try {
                    result.storeLogo = obj.getString(TAG_STORELOGO);
                } catch (JSONException ignored) {}
            }
        }

        if(obj.has(TAG_STOREURL))
            result.storeURL = obj.getString(TAG_STOREURL);

        result.chainID = obj.getInt(TAG_CHAINID);
        result.daysLeft = obj.getInt(TAG_DAYSLEFT);

        if(obj.has(TAG_IMAGEURL))
            result.imageURL = obj.getString(TAG_IMAGEURL);

        // A nested image object overrides the flat imageURL when it carries a non-null url. For
        // example, imageURL "a" with image.url "b" ends as "b", while a null image.url leaves "a".
        if(obj.has(TAG_IMAGE)) {
            JSONObject imageObj = obj.getJSONObject(TAG_IMAGE);

            if(imageObj.has(TAG_URL) && !imageObj.isNull(TAG_URL))
                result.imageURL = imageObj.getString(TAG_URL);

            if(imageObj.has(TAG_WIDTH) && !imageObj.isNull(TAG_WIDTH))
                result.imageWidth = imageObj.getInt(TAG_WIDTH);

            if(imageObj.has(TAG_HEIGHT) && !imageObj.isNull(TAG_HEIGHT))
                result.imageHeight = imageObj.getInt(TAG_HEIGHT);
        }

        // Vote counts are required for flyer pages, unlike coupons, which read them only when
        // present.
        result.voteUp = obj.getInt(TAG_VOTEUP);
        result.voteDown = obj.getInt(TAG_VOTEDOWN);

        if(obj.has(TAG_VOTEUPPERCENT))
            result.voteUpPercent = obj.getDouble(TAG_VOTEUPPERCENT);

        if(obj.has(TAG_VOTEDOWNPERCENT))
            result.voteDownPercent = obj.getDouble(TAG_VOTEDOWNPERCENT);

        result.page = obj.getInt(TAG_PAGE);

        if(obj.has(TAG_ORDER))
            result.order = obj.getInt(TAG_ORDER);

        return result;
    }

    /**
     * Builds one flyer model with the same logo and image handling as parseCircularPage. It reads
     * its expiry under TAG_EXPIRATIONDATE_CIRCULAR, has no required vote counts or page number,
     * and adds comments, userVote and the saved-days value.
     */
    private static CircularModel parseCircular(JSONObject obj) throws JSONException {
        CircularModel result = new CircularModel();

        result.storeID = obj.getString(TAG_STOREID);
        result.storeAlias = obj.getString(TAG_STOREALIAS);
        result.expirationDate = obj.getString(TAG_EXPIRATIONDATE_CIRCULAR);
        result.storeName = obj.getString(TAG_STORENAME);

        if(!obj.isNull(TAG_STORELOGO)) {
            boolean success = true;

            try {
                JSONObject storeLogoObj = obj.getJSONObject(TAG_STORELOGO);
                result.storeLogo = storeLogoObj.getString(TAG_URL);
                result.storeLogoWidth = storeLogoObj.getInt(TAG_WIDTH);
                result.storeLogoHeight = storeLogoObj.getInt(TAG_HEIGHT);
            } catch (JSONException ex) {
                success = false;
            }

            if(!success) {
                try {
                    result.storeLogo = obj.getString(TAG_STORELOGO);
                } catch (JSONException ignored) {}
            }
        }

        if(obj.has(TAG_STOREURL))
            result.storeURL = obj.getString(TAG_STOREURL);

        result.chainID = obj.getInt(TAG_CHAINID);
        result.daysLeft = obj.getInt(TAG_DAYSLEFT);

        if(obj.has(TAG_IMAGEURL))
            result.imageURL = obj.getString(TAG_IMAGEURL);

        if(obj.has(TAG_IMAGE)) {
            JSONObject imageObj = obj.getJSONObject(TAG_IMAGE);

            if(imageObj.has(TAG_URL) && !imageObj.isNull(TAG_URL))
                result.imageURL = imageObj.getString(TAG_URL);

            if(imageObj.has(TAG_WIDTH) && !imageObj.isNull(TAG_WIDTH))
                result.imageWidth = imageObj.getInt(TAG_WIDTH);

            if(imageObj.has(TAG_HEIGHT) && !imageObj.isNull(TAG_HEIGHT))
                result.imageHeight = imageObj.getInt(TAG_HEIGHT);
        }

        if(obj.has(TAG_VOTEUPPERCENT))
            result.voteUpPercent = obj.getDouble(TAG_VOTEUPPERCENT);

        if(obj.has(TAG_VOTEDOWNPERCENT))
            result.voteDownPercent = obj.getDouble(TAG_VOTEDOWNPERCENT);

        if(obj.has(TAG_COMMENTS)) {
            // Each comment must carry an int userID, a name and a text. One incomplete comment
            // throws and aborts the entire response, not just this flyer.
            JSONArray commentsArr = obj.getJSONArray(TAG_COMMENTS);

            for(int i = 0; i < commentsArr.length(); ++i) {
                JSONObject commentObj = commentsArr.getJSONObject(i);
                OfferModel.Comment comment = new OfferModel.Comment();
                comment.userID = commentObj.getInt(TAG_COMMENT_USER_ID);
                comment.name = commentObj.getString(TAG_COMMENT_NAME);
                comment.text = commentObj.getString(TAG_COMMENT_TEXT);

                result.comments.add(comment);
            }
        }

        if(obj.has(TAG_USERVOTE))
            result.userVote = obj.getInt(TAG_USERVOTE);

        // The daysSaved key is stored as alertAgeDays. An explicit null is skipped rather than
        // read, so the field keeps its model default.
        if(obj.has(TAG_DAYSSAVED) && !obj.isNull(TAG_DAYSSAVED))
            result.alertAgeDays = obj.getInt(TAG_DAYSSAVED);

        if(obj.has(TAG_ORDER))
            result.order = obj.getInt(TAG_ORDER);

        return result;
    }

    /**
     * Builds one coupon model. Only storeID, dealID (read as long), couponTitle, storeName and
     * chainID are required here. Every other field is optional, and many are also skipped when
     * their value is JSON null.
     */
    private static CouponModel parseCoupon(JSONObject obj) throws JSONException {
        CouponModel result = new CouponModel();

        if(!obj.isNull(TAG_STORELOGO)) {
            boolean success = true;

            try {
                JSONObject storeLogoObj = obj.getJSONObject(TAG_STORELOGO);
                result.storeLogo = storeLogoObj.getString(TAG_URL);
                result.storeLogoWidth = storeLogoObj.getInt(TAG_WIDTH);
                result.storeLogoHeight = storeLogoObj.getInt(TAG_HEIGHT);
            } catch (JSONException ex) {
                success = false;
            }

            if(!success) {
                try {
                    result.storeLogo = obj.getString(TAG_STORELOGO);
                } catch (JSONException ignored) {}
            }
        }

        // The has-and-not-null pattern used here and below leaves the model default in place both
        // for a missing key and for an explicit null value.
        if(obj.has(TAG_ADQUIRE_OFFER_UUID) && !obj.isNull(TAG_ADQUIRE_OFFER_UUID))
            result.adQuireOfferUUID = obj.getString(TAG_ADQUIRE_OFFER_UUID);

        if(obj.has(TAG_SESSION_UUID) && !obj.isNull(TAG_SESSION_UUID))
            result.sessionUUID = obj.getString(TAG_SESSION_UUID);

        if(obj.has(TAG_SHIPPING_PRICE) && !obj.isNull(TAG_SHIPPING_PRICE))
            result.shippingPrice = obj.getString(TAG_SHIPPING_PRICE);

        if(obj.has(TAG_SHIPPING_PRICE) && !obj.isNull(TAG_SHIPPING_PRICE))
            result.shippingPrice = obj.getString(TAG_SHIPPING_PRICE);

        if(obj.has(TAG_ORIGINAL_PRICE) && !obj.isNull(TAG_ORIGINAL_PRICE))
            result.originalPrice = obj.getString(TAG_ORIGINAL_PRICE);

        if(obj.has(TAG_SALE_PRICE) && !obj.isNull(TAG_SALE_PRICE))
            result.salePrice = obj.getString(TAG_SALE_PRICE);

        // A missing storeID throws from this point, after the logo and price fields above have
        // already been filled.
        result.storeID = obj.getString(TAG_STOREID);

        if(obj.has(TAG_MERID))
            result.merID = obj.getInt(TAG_MERID);

        // dealID is read as a long, while merID above is read as an int.
        result.dealID = obj.getLong(TAG_DEALID);
        result.couponTitle = obj.getString(TAG_COUPONTITLE);

        if(obj.has(TAG_DESCRIPTION))
            result.description = obj.getString(TAG_DESCRIPTION);

        if(obj.has(TAG_CATEGORY))
            result.category = obj.getString(TAG_CATEGORY);

        if(obj.has(TAG_SUBCATEGORY))
            result.subCategory = obj.getString(TAG_SUBCATEGORY);

        if(obj.has(TAG_LINK))
            result.link = obj.getString(TAG_LINK);

        if(obj.has(TAG_COUPONLINK))
            result.couponLink = obj.getString(TAG_COUPONLINK);

        if(obj.has(TAG_REDEEM_URL) && !obj.isNull(TAG_REDEEM_URL))
            result.redeemURL = obj.getString(TAG_REDEEM_URL);

        if(obj.has(TAG_WEB))
            result.web = obj.getInt(TAG_WEB);

        if(obj.has(TAG_FINEPRINT))
            result.finePrint = obj.getString(TAG_FINEPRINT);

        if(obj.has(TAG_SPONS) && !obj.isNull(TAG_SPONS))
            result.spons = obj.getInt(TAG_SPONS);

        if(obj.has(TAG_INCENTIVIZED))
            result.incentivized = obj.getInt(TAG_INCENTIVIZED);

        if(obj.has(TAG_SPONSORED_VALUE) && !obj.isNull(TAG_SPONSORED_VALUE))
            result.value = obj.getDouble(TAG_SPONSORED_VALUE);

        if(obj.has(TAG_EXPIRATIONDATE_COUPON))
            result.expirationDate = obj.getString(TAG_EXPIRATIONDATE_COUPON);

        result.storeName = obj.getString(TAG_STORENAME);

        // Guarded only by isNull, which covers an absent key as well as a null value.
        if(!obj.isNull(TAG_STOREURL))
            result.storeURL = obj.getString(TAG_STOREURL);

        result.chainID = obj.getInt(TAG_CHAINID);

        if(obj.has(TAG_DAYSLEFT))
            result.daysLeft = obj.getInt(TAG_DAYSLEFT);

        if(obj.has(TAG_IMAGEURL) && !obj.isNull(TAG_IMAGEURL))
            result.imageURL = obj.getString(TAG_IMAGEURL);

        // Same override rule as the flyer helpers: a nested image url replaces the flat imageURL,
        // and a nested width or height is applied only when non-null.
        if(obj.has(TAG_IMAGE) && !obj.isNull(TAG_IMAGE)) {
            JSONObject imageObj = obj.getJSONObject(TAG_IMAGE);

            if(imageObj.has(TAG_URL) && !imageObj.isNull(TAG_URL))
                result.imageURL = imageObj.getString(TAG_URL);

            if(imageObj.has(TAG_WIDTH) && !imageObj.isNull(TAG_WIDTH))
                result.imageWidth = imageObj.getInt(TAG_WIDTH);

            if(imageObj.has(TAG_HEIGHT) && !imageObj.isNull(TAG_HEIGHT))
                result.imageHeight = imageObj.getInt(TAG_HEIGHT);
        }

        if(obj.has(TAG_LOGOPATH) && !obj.isNull(TAG_LOGOPATH)) {
            result.logoPath = obj.getString(TAG_LOGOPATH);

            if (!result.logoPath.startsWith("http"))
                result.logoPath = "http://" + result.logoPath;
        }

        // Vote fields are optional for coupons, so a coupon without them keeps the model defaults.
        if(obj.has(TAG_VOTEUP))
            result.voteUp = obj.getInt(TAG_VOTEUP);

        if(obj.has(TAG_VOTEDOWN))
            result.voteDown = obj.getInt(TAG_VOTEDOWN);

        if(obj.has(TAG_VOTEUPPERCENT))
            result.voteUpPercent = obj.getDouble(TAG_VOTEUPPERCENT);

        if(obj.has(TAG_VOTEDOWNPERCENT))
            result.voteDownPercent = obj.getDouble(TAG_VOTEDOWNPERCENT);

        if(obj.has(TAG_USERVOTE))
            result.userVote = obj.getInt(TAG_USERVOTE);

        if(obj.has(TAG_DAYSSAVED) && !obj.isNull(TAG_DAYSSAVED))
            result.alertAgeDays = obj.getInt(TAG_DAYSSAVED);

        if(obj.has(TAG_PLACEMENTID))
            result.placementID = obj.getString(TAG_PLACEMENTID);

        if(obj.has(TAG_CREATIVEID))
            result.creativeID = obj.getString(TAG_CREATIVEID);

        if(obj.has(TAG_OFFERID))
            result.offerID = obj.getString(TAG_OFFERID);

        if(obj.has(TAG_ADDEALID))
            result.adDealID = obj.getString(TAG_ADDEALID);

        if(obj.has(TAG_PRIVACYPOLICYURL))
            result.privacyPolicyURL = obj.getString(TAG_PRIVACYPOLICYURL);

        if(obj.has(TAG_DATAUSEURL))
            result.dataUseURL = obj.getString(TAG_DATAUSEURL);

        if(obj.has(TAG_SPONSOREDLINK))
            result.sponsoredLink = obj.getString(TAG_SPONSOREDLINK);

        if(obj.has(TAG_SPONSOREDDEAL) && !obj.isNull(TAG_SPONSOREDDEAL))
            result.sponsoredDeal = obj.getInt(TAG_SPONSOREDDEAL);

        // provider is kept for the offer-type choice at the end of this method.
        if(obj.has(TAG_PROVIDER)) {
            result.provider = obj.getString(TAG_PROVIDER);
            Log.d("haha", result.provider + " || " + result.storeName + " || " + result.couponTitle + " || " + result.description);
        }

        // Stored as the array's JSON text, so later users must parse it again. A present value
        // that is not an array throws.
        if(obj.has(TAG_PROCESS_FIELDS) && !obj.isNull(TAG_PROCESS_FIELDS))
            result.processFields = obj.getJSONArray(TAG_PROCESS_FIELDS).toString();

        if(obj.has(TAG_TIBURON_UNIQUE_KEY))
            result.tiburonUniqueKey = obj.getString(TAG_TIBURON_UNIQUE_KEY);

        if(obj.has(TAG_REQUIRED_FIELDS))
            result.requiredFields = obj.getString(TAG_REQUIRED_FIELDS);

        if(obj.has(TAG_TIBURON_OFFER_ID))
            result.tiburonOfferID = obj.getInt(TAG_TIBURON_OFFER_ID);

        if(obj.has(TAG_TIBURON_UNIQUE_HIT_KEY))
            result.tiburonUniqueHitKey = obj.getInt(TAG_TIBURON_UNIQUE_HIT_KEY);

        // Same per-comment rule as in parseCircular: one incomplete comment aborts the whole
        // parse.
        if(obj.has(TAG_COMMENTS)) {
            JSONArray commentsArr = obj.getJSONArray(TAG_COMMENTS);

            for(int i = 0; i < commentsArr.length(); ++i) {
                JSONObject commentObj = commentsArr.getJSONObject(i);
                OfferModel.Comment comment = new OfferModel.Comment();
                comment.userID = commentObj.getInt(TAG_COMMENT_USER_ID);
                comment.name = commentObj.getString(TAG_COMMENT_NAME);
                comment.text = commentObj.getString(TAG_COMMENT_TEXT);

                result.comments.add(comment);
            }
        }

        if(obj.has(TAG_ORDER))
            result.order = obj.getInt(TAG_ORDER);

        // The offer type is decided only for sponsored coupons, and non-sponsored coupons keep the
        // model default. Four provider values are checked first, then two store names, and the
        // first match wins, so a matching provider takes priority over a matching store name.
        // Anything unmatched stays OTHER. Calling equals on the literal keeps a null provider or
        // storeName from throwing.
        if(result.sponsoredDeal == 1) {
            result.offerType = CouponModel.SponsOfferType.OTHER;

            if ("adquire".equals(result.provider))
                result.offerType = CouponModel.SponsOfferType.ADQUIRE;
            else if ("tiburon".equals(result.provider))
                result.offerType = CouponModel.SponsOfferType.TIBURON;
            else if ("welrinia_purchase".equals(result.provider))
                result.offerType = CouponModel.SponsOfferType.PURCHASE;
            else if ("opt-intelligence".equals(result.provider))
                result.offerType = CouponModel.SponsOfferType.OPTINTELLIGENCE;
            else if ("Zulily".equals(result.storeName))
                result.offerType = CouponModel.SponsOfferType.ZULILY;
            else if ("Coupon Queen".equals(result.storeName))
                result.offerType = CouponModel.SponsOfferType.COUPON_QUEEN;
        }

        return result;
    }

    /**
     * Fills result in place, so result.offers must already exist, and items are appended to it. A
     * null root marks a network error and returns before anything else is touched.
     */
    public static void parse(Context context, OffersModel result, JSONObject root) {
        if(root == null) {
            result.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        // Success is set before parsing so that the catch block below can overwrite it when any
        // step throws.
        result.errorCode = CommonModel.SUCCESS;

        try {
            // Coupons are appended first, then flyers, then flyer pages. The stable sort below
            // keeps this relative order among entries with equal order values.
            if(root.has(TAG_COUPONS)) {
                JSONArray dataArray = root.getJSONArray(TAG_COUPONS);

                for(int i = 0; i < dataArray.length(); ++i) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    CouponModel couponModel = parseCoupon(dataObj);
                    result.offers.add(couponModel);
                }
            }

            if(root.has(TAG_CIRCULARS)) {
                JSONArray dataArray = root.getJSONArray(TAG_CIRCULARS);

                for(int i = 0; i < dataArray.length(); ++i) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    CircularModel circularModel = parseCircular(dataObj);
                    result.offers.add(circularModel);
                }
            }

            if(root.has(TAG_CIRCULAR_PAGES)) {
                JSONArray dataArray = root.getJSONArray(TAG_CIRCULAR_PAGES);

                for(int i = 0; i < dataArray.length(); ++i) {
                    JSONObject dataObj = dataArray.getJSONObject(i);
                    CircularPageModel circularPageModel = parseCircularPage(dataObj);
                    result.offers.add(circularPageModel);
                }
            }

            // Sort by order
            if(result.offers.size() > 0 && result.offers.get(0).order > -1) {
                // Only the first entry's order is tested, but once the test passes the whole list
                // is sorted ascending. For example, orders 2, -1, 0 become -1, 0, 2, so entries
                // with negative order move to the front. The comparator uses comparisons rather
                // than subtraction, so extreme int values cannot overflow.
                Collections.sort(result.offers, new Comparator<OfferModel>() {
                    @Override
                    public int compare(OfferModel lhs, OfferModel rhs) {
                        if (lhs.order < rhs.order) {
                            return -1;
                        } else if (lhs.order > rhs.order) {
                            return 1;
                        }
                        return 0;
                    }
                });
            }

            // All seven settings are required once the object is present. A missing one throws,
            // leaves the settings read before it assigned, and skips the bonus round and
            // parseCommon.
            if(root.has(TAG_CLIP_OR_SKIP_SETTINGS)) {
                JSONObject opt = root.getJSONObject(TAG_CLIP_OR_SKIP_SETTINGS);
                result.multipliersEnabled = opt.getInt(TAG_MULTIPLIERS);
                result.mopubAdsEnabled = opt.getInt(TAG_NATIVEAD);
                result.nativePosition = opt.getInt(TAG_NATIVEPOSITION);
                result.doublePoints = opt.getInt(TAG_DOUBLEPOINTS);
                result.swipePoints = opt.getInt(TAG_SWIPEPOINTS);
                result.levels = opt.getInt(TAG_LEVELS);
                result.negativeCoupon = opt.getInt(TAG_NEGATIVE_COUPON);
            }

            // Bonus rounds
            if(root.has(TAG_CLIP_OR_SKIP_BONUS_ROUNDS)) {
                JSONObject opt = root.getJSONObject(TAG_CLIP_OR_SKIP_BONUS_ROUNDS);

                // order is the list position for the bonus entry, bonusValues is a comma-separated
                // string, and round identifies the round.
                int order = opt.getInt(TAG_ORDER);
                String boxValues = opt.getString(TAG_CLIP_OR_SKIP_BONUS_VALUES);
                int round = opt.getInt(TAG_CLIP_OR_SKIP_BONUS_ROUND);

                // The bonus entry is inserted only when this round differs from the cached last
                // round and the points manager is not in limited access mode. This method only
                // reads that key, so it never marks a round as shown.
                int lastBonusRound = CacheManager.getInt("LAST_BONUS_ROUND").intValue();

                if(lastBonusRound != round && !(PointsManager.getPointsManager(context).isLimitedAccessMode())) {
                    // Clamping keeps the add call below from throwing when the requested position
                    // is past the end. For example, a list of 5 with order 9 becomes position 5,
                    // which appends the entry.
                    if(order > result.offers.size())
                        order = result.offers.size();

                    BonusBoxesModel bonusBoxesModel = new BonusBoxesModel();
                    bonusBoxesModel.bonusRoundNumber = round;
                    bonusBoxesModel.text1 = context.getResources().getString(R.string.bonus_round_header);
                    bonusBoxesModel.text2 = context.getResources().getString(R.string.bonus_round_description);
                    // Every "%s" in the description is replaced with the cached total vote count
                    // plus the clamped order. For example, 120 votes and order 3 give the
                    // formatted value 123.
                    bonusBoxesModel.text2 = bonusBoxesModel.text2.replace("%s", Utils.formatNumber(CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT").intValue() + order));

                    // Entries that fail Integer.parseInt, including ones with spaces, stay 0. For
                    // example, "10,x,30" parses to 10, 0, 30 before shuffling.
                    String[] splitBoxValues = boxValues.split(",");
                    int parsedBoxValues[] = new int[splitBoxValues.length];

                    for(int i = 0; i < splitBoxValues.length; ++i) {
                        try { parsedBoxValues[i] = Integer.parseInt(splitBoxValues[i]); } catch (NumberFormatException ex) { }
                    }

                    // The order of the box values is randomized on each parse, so the same
                    // response places values differently each time.
                    shuffleArray(parsedBoxValues);

                    // Copies the shuffled values into the model's own array, position by position.
                    for(int i = 0; i < parsedBoxValues.length; ++i) {
                        try {
                            bonusBoxesModel.boxValues[i] = parsedBoxValues[i];
                        } catch (NumberFormatException ex) { }
                    }

                    // Inserted after sorting, so the bonus entry lands exactly at index order and
                    // is not moved by the sort.
                    result.offers.add(order, bonusBoxesModel);
                }
            }

            parseCommon(root);
        } catch (JSONException e) {
            // Offers added before the failure stay in result.offers, so callers should check
            // errorCode rather than rely on the list being empty.
            result.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }

    /**
     * An in-place Fisher-Yates shuffle. Walking from the last index down, each slot swaps with a
     * random index from 0 up to and including itself. Arrays of length 0 or 1 are left unchanged,
     * and a new Random is created on every call.
     */
    private static void shuffleArray(int[] ar) {
        Random rnd = new Random();

        for (int i = ar.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }
}
