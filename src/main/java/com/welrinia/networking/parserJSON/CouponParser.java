/*
 * Fills a CouponModel from the "coupon" object of a server response, then caches the shared
 * referral points through parseCommon. A null response is reported as a network problem. Any
 * missing or mistyped required key makes the result a parsing problem, and fields already assigned
 * before that key stay on the model.
 */
package com.welrinia.networking.parserJSON;

import android.util.Log;

import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser extends CommonParser {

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

    public static String TAG_COUPON = "coupon";

    public static void parse(CouponModel couponModel, JSONObject jo) {
        if (jo == null) {
            couponModel.errorCode = CommonModel.ERROR_NETWORK_PROBLEM;
            return;
        }

        // errorCode is set to SUCCESS before parsing so that only the catch block can downgrade
        // it, which means callers must check errorCode before trusting any field.
        couponModel.errorCode = CommonModel.SUCCESS;
        try {
            JSONObject joCoupon = jo.getJSONObject(TAG_COUPON);
            // merID is the only optional key here; when it is absent, the model's merID keeps its
            // previous value. Every key read below is required.
            if(joCoupon.has(TAG_MERID)){
                couponModel.merID = joCoupon.getInt(TAG_MERID);
            }
            couponModel.couponTitle = joCoupon.getString(TAG_COUPONTITLE);
            couponModel.category = joCoupon.getString(TAG_CATEGORY);
            couponModel.subCategory = joCoupon.getString(TAG_SUBCATEGORY);
            couponModel.link = joCoupon.getString(TAG_LINK);
            couponModel.couponLink = joCoupon.getString(TAG_COUPONLINK);
            couponModel.expirationDate = joCoupon.getString(TAG_EXPIRATIONDATE_COUPON);
            couponModel.storeName = joCoupon.getString(TAG_STORENAME);
            couponModel.storeLogo = joCoupon.getString(TAG_STORELOGO);
            couponModel.daysLeft = joCoupon.getInt(TAG_DAYSLEFT);
            couponModel.imageURL = joCoupon.getString(TAG_IMAGEURL);
            couponModel.barcode = joCoupon.getString(TAG_BARCODE);

            // Referral points are parsed last, so a response without "appUserReferralPoints" is
            // still a parsing problem even though every coupon field has already been filled.
            CouponParser.parseCommon(jo);
        } catch (JSONException e) {
            couponModel.errorCode = CommonModel.ERROR_PARSING_PROBLEM;
            e.printStackTrace();
            Log.e("debug_tag", e.getMessage());
        }
    }
}
