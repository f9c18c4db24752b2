/*
 * Describes one entry in an offers list: an integer type code plus store, image, vote, expiry and
 * comment fields shared by all offer kinds. Each subclass sets type in its constructor and
 * supplies a same() comparison. equals reads both type codes and, only when they match, casts this
 * to the subclass for that code and delegates to its same(). Static helpers turn vote counts and
 * day counts into display text, and instance overloads feed them the model's own voteUp, voteDown
 * and daysLeft. The class and its nested Comment are Serializable, so an offer and its comments
 * serialize as one object graph.
 */
package com.welrinia.networking.model;

import android.content.Context;

import com.welrinia.R;

import java.io.Serializable;
import java.util.ArrayList;

public class OfferModel extends CommonModel implements Serializable {
    private static final long serialVersionUID = -2915870894954918838L;

    /**
     * Codes stored in type; equals compares offers only within one code, and pairs each code with
     * exactly one subclass cast.
     */
    public static final int OFFER_TYPE_COUPON = 0;
    public static final int OFFER_TYPE_CIRCULAR = 1;
    public static final int OFFER_TYPE_CIRCULAR_PAGE = 2;
    public static final int OFFER_TYPE_BONUS_BOXES = 3;
    public static final int OFFER_TYPE_MOBFOX_OFFER = 4;
    public static final int OFFER_TYPE_TAPJOY = 6;
    public static final int OFFER_TYPE_EXTREME_COUPONER = 7;
    public static final int OFFER_TYPE_FYBER_OFFER_WALL = 8;
    public static final int OFFER_TYPE_FYBER_INTERSTITIAL = 9;
    public static final int OFFER_TYPE_FYBER_VIDEO = 10;
    public static final int OFFER_TYPE_TRIALPAY_ENGAGE = 11;
    public static final int OFFER_TYPE_TRIALPAY_OFFERWALL = 12;
    public static final int OFFER_TYPE_GAME_CLIFF_JUMP = 13;
    public static final int OFFER_TYPE_GAME_SKY_JUMP = 14;
    public static final int OFFER_TYPE_GAME_WATER_HOP = 15;
    public static final int OFFER_TYPE_FACEBOOK_NATIVE_AD = 16;
    public static final int OFFER_TYPE_FREE_POINTS = 17;
    public static final int OFFER_TYPE_MOPUB = 18;
    public static final int OFFER_TYPE_REFERRAL = 19;
    public static final int OFFER_TYPE_NEGATIVE = 20;
    /** The names ClipOrSkipFragment uses for the same types. */
    public static final int OFFER_NORMAL = OFFER_TYPE_COUPON, OFFER_AD = OFFER_TYPE_CIRCULAR, OFFER_BONUS_ROUND = OFFER_TYPE_BONUS_BOXES,
            OFFER_ADSENSE = OFFER_TYPE_MOBFOX_OFFER, OFFER_TAPJOY = OFFER_TYPE_TAPJOY, OFFER_EXTREME_COUPONER = OFFER_TYPE_EXTREME_COUPONER,
            OFFER_FYBER_OFFERWALL = OFFER_TYPE_FYBER_OFFER_WALL, OFFER_FYBER_INTERSTITIAL = OFFER_TYPE_FYBER_INTERSTITIAL,
            OFFER_FYBER_VIDEO = OFFER_TYPE_FYBER_VIDEO, OFFER_TRIALPAY_ENGAGE = OFFER_TYPE_TRIALPAY_ENGAGE,
            OFFER_TRIALPAY_OFFERWALL = OFFER_TYPE_TRIALPAY_OFFERWALL, OFFER_GAME_CLIFF_JUMP = OFFER_TYPE_GAME_CLIFF_JUMP,
            OFFER_GAME_SKY_JUMP = OFFER_TYPE_GAME_SKY_JUMP, OFFER_GAME_WATER_HOP = OFFER_TYPE_GAME_WATER_HOP,
            OFFER_FACEBOOK_NATIVE = OFFER_TYPE_FACEBOOK_NATIVE_AD, OFFER_FREE_POINTS = OFFER_TYPE_FREE_POINTS,
            OFFER_MOPUB = OFFER_TYPE_MOPUB, OFFER_REFERRAL = OFFER_TYPE_REFERRAL, OFFER_NEGATIVE = OFFER_TYPE_NEGATIVE;

    /**
     * Discriminator that equals dispatches on. It is 0, the coupon code, until a subclass
     * constructor assigns its own code, and it must match the runtime class because equals casts
     * this according to it.
     */
    public int type;
    public String storeLogo;
    /**
     * Starts at -1 instead of Java's default 0.
     */
    public int order = -1;

    public String storeName;
    public int chainID;

    public String storeURL;
    public String storeID;
    public int daysLeft;
    public String expirationDate;

    public String imageURL;
    public int imageWidth;
    public int imageHeight;

    public int storeLogoWidth;
    public int storeLogoHeight;

    public int voteUp;
    public double voteUpPercent;
    public int voteDown;
    public double voteDownPercent;
    public int cpqRank;
    public int userVote;

    public int alertAgeDays;

    /**
     * Starts as an empty list, not null, so comments can be added or iterated on a new offer
     * directly.
     */
    public ArrayList<Comment> comments = new ArrayList<Comment>();

    /**
     * Implements Serializable because it travels inside the comments list when an offer is
     * serialized, and a non-serializable element would make that fail.
     */
    public static class Comment implements Serializable {
        private static final long serialVersionUID = 4041098149688039539L;

        public String name;
        public String text;
        public int userID;
    }

    /**
     * Abbreviates by truncating, not rounding, to one decimal. Below 1000 the number prints as is
     * (999 gives "999", and negatives such as -5 land here too). Up to 999999 it is divided by 100
     * with integer division and then by 10.0, so 12345 -> 123 -> 12.3 -> "12.3K", 1999 gives
     * "1.9K" and 1000 gives "1.0K". From one million the divisor is 100000, so 2500000 -> 25 ->
     * "2.5M".
     */
    public static String getVoteCountText(int vote) {
        String result = "";

        if (vote < 1000)
            result = "" + vote;
        else if (vote < 1000000)
            result = ((float) ((vote / 100) / 10.0)) + "K";
        else
            result = ((float) ((vote / 100000) / 10.0)) + "M";

        return result;
    }

    public String getVoteUpText() {
        return getVoteCountText(voteUp);
    }

    public String getVoteDownText() {
        return getVoteCountText(voteDown);
    }

    /**
     * 0 gives the ends-today string and 1 the ends-tomorrow string. Any other value, negatives
     * included, gives the number followed directly by the days-left string, so 5 becomes "5" plus
     * that resource with no separator added here. The Context is used only to look up string
     * resources.
     */
    public static String getRemainingTimeText(Context context, int daysLeft) {
        StringBuilder sb = new StringBuilder();

        if (daysLeft == 0)
            sb.append(context.getResources().getString(R.string.ends_today_));
        else if (daysLeft == 1)
            sb.append(context.getResources().getString(R.string.ends_tomorrow));
        else {
            sb.append(daysLeft);
            sb.append(context.getResources().getString(R.string._days_left));
        }

        return sb.toString();
    }

    public String getRemainingTimeText(Context context) {
        return getRemainingTimeText(context, daysLeft);
    }

    /**
     * Two offers are equal only when both carry the same type code and that subclass's same()
     * agrees. A coupon compared with a circular returns false without any same() being called,
     * while subclasses that compare round numbers treat two offers from one round as equal even if
     * their other fields differ.
     */
    public boolean equals(Object object) {

        OfferModel objectOfferModel = (OfferModel) object;

        boolean same = false;

        // Each branch casts this, not object, relying on the constructor-set type; some
        // subclasses' same() then cast the other side as well.
        if (type == OFFER_TYPE_COUPON && objectOfferModel.type == OFFER_TYPE_COUPON) {
            same = ((CouponModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_CIRCULAR && objectOfferModel.type == OFFER_TYPE_CIRCULAR) {
            same = ((CircularModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_CIRCULAR_PAGE && objectOfferModel.type == OFFER_TYPE_CIRCULAR_PAGE) {
            same = ((CircularPageModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_BONUS_BOXES && objectOfferModel.type == OFFER_TYPE_BONUS_BOXES) {
            same = ((BonusBoxesModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_MOBFOX_OFFER && objectOfferModel.type == OFFER_TYPE_MOBFOX_OFFER) {
            same = ((MobFoxAdOfferModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_TAPJOY && objectOfferModel.type == OFFER_TYPE_TAPJOY) {
            same = ((TapjoyOfferModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_EXTREME_COUPONER && objectOfferModel.type == OFFER_TYPE_EXTREME_COUPONER) {
            same = ((ExtremeCouponerModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_FYBER_OFFER_WALL && objectOfferModel.type == OFFER_TYPE_FYBER_OFFER_WALL) {
            same = ((FyberOfferWallModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_FYBER_INTERSTITIAL && objectOfferModel.type == OFFER_TYPE_FYBER_INTERSTITIAL) {
            same = ((FyberInterstitialModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_FYBER_VIDEO && objectOfferModel.type == OFFER_TYPE_FYBER_VIDEO) {
            same = ((FyberVideoModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_TRIALPAY_ENGAGE && objectOfferModel.type == OFFER_TYPE_TRIALPAY_ENGAGE) {
            same = ((TrialPayEngageOfferModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_TRIALPAY_OFFERWALL && objectOfferModel.type == OFFER_TYPE_TRIALPAY_OFFERWALL) {
            same = ((TrialPayOfferWallModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_GAME_CLIFF_JUMP && objectOfferModel.type == OFFER_TYPE_GAME_CLIFF_JUMP) {
            same = ((GameCliffJumpModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_GAME_SKY_JUMP && objectOfferModel.type == OFFER_TYPE_GAME_SKY_JUMP) {
            same = ((GameSkyJumpModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_GAME_WATER_HOP && objectOfferModel.type == OFFER_TYPE_GAME_WATER_HOP) {
            same = ((GameWaterHopModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_FACEBOOK_NATIVE_AD && objectOfferModel.type == OFFER_TYPE_FACEBOOK_NATIVE_AD) {
            same = ((FacebookNativeAdModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_FREE_POINTS && objectOfferModel.type == OFFER_TYPE_FREE_POINTS) {
            same = ((FreePointsModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_MOPUB && objectOfferModel.type == OFFER_TYPE_MOPUB) {
            same = ((MopubOfferModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_REFERRAL && objectOfferModel.type == OFFER_TYPE_REFERRAL) {
            same = ((ReferralModel) this).same(objectOfferModel);
        } else if (type == OFFER_TYPE_NEGATIVE && objectOfferModel.type == OFFER_TYPE_NEGATIVE) {
            same = ((NegativeModel) this).same(objectOfferModel);
        }

        // Stays false when the codes differ.
        return same;
    }
}
