/*
 * Keeps a user's point balances, round counters and flags in CacheManager keys and credits points
 * from votes, finished offers, games, daily bonuses, photo uploads and purchases. Most earning
 * paths follow the same order: check canEarnPoints before adding to a per-source key, log an
 * AppEventsLogger event, call sendPoints, then start a TrackRoundsTask that hands a round
 * description to RoundTracker on a background thread. sendPoints uploads the total rounded down to
 * a 10,000 boundary through a single SendPointsTask at a time, and retries after 10 seconds on
 * failure through a main-looper Handler. Voting also drives a free-points multiplier scheme whose
 * count, multiplier and remaining swipes live in their own cache keys.
 */
package com.welrinia.other;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.welrinia.networking.RoundTracker;
import com.welrinia.networking.ServerInterface;
import com.welrinia.networking.model.AppLevelModel;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.networking.model.CommonModel;
import com.welrinia.networking.model.CouponModel;
import com.welrinia.networking.model.FyberInterstitialModel;
import com.welrinia.networking.model.FyberOfferWallModel;
import com.welrinia.networking.model.FyberVideoModel;
import com.welrinia.networking.model.MobFoxAdOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.StatusModel;
import com.welrinia.networking.model.TapjoyOfferModel;
import com.welrinia.networking.model.TrialPayEngageOfferModel;
import com.welrinia.networking.model.TrialPayOfferWallModel;
import com.welrinia.ui.fragments.ClipOrSkipFragment;
import com.facebook.AppEventsLogger;
import com.tapjoy.TapjoyConnect;

/**
 * Holds no point totals in fields. Every balance, round number and flag lives in CacheManager
 * keys, so an instance carries only the logger, the round tracker, the main-thread handler, the
 * in-flight upload task and the previous-offer counter.
 */
public class PointsManager {

    /**
     * Round-type strings passed as the first TrackRoundsTask argument and forwarded to
     * RoundTracker.trackUserRound. trackRounds picks one of interstitial, native, bonus, special,
     * lead, leadIncentivized, reward, sponsored or video from the offer model's type, and each
     * give or track method passes its own fixed value.
     */
    public static final String ROUND_INTERSTITIAL = "interstitial";
    public static final String ROUND_NATIVE = "native";
    public static final String ROUND_BONUS = "bonus";
    public static final String ROUND_SPECIAL = "special";
    public static final String ROUND_LEAD = "lead";
    public static final String ROUND_LEAD_INCENTIVIZED = "leadIncentivized";
    public static final String ROUND_REWARD = "reward";
    public static final String ROUND_SPONSORED = "sponsored";
    public static final String ROUND_CLIPS = "clips";
    public static final String ROUND_INSTALLATION = "installation";
    public static final String ROUND_BIG_DAILY_BONUS = "appopendaily";
    public static final String ROUND_SMALL_DAILY_BONUS = "appopenintraday";
    public static final String ROUND_GAMES = "games";
    public static final String ROUND_SLOT_MACHINE = "slotmachine";
    public static final String ROUND_NEGATIVE_COUPON = "negativeCoupon";
    public static final String ROUND_NOTIFICATION = "openPushProximity";
    public static final String ROUND_PRODUCT_PHOTO = "sendStorePhoto";
    public static final String ROUND_RECEIPT_PHOTO = "sendReceiptPicture";
    public static final String ROUND_VIDEO = "video";

    /**
     * Offer-source strings sent alongside the round type. OFFER_TYPE_NONE marks rounds that have
     * no external offer source, and the three game values also select which game counters
     * gamePlayed updates.
     */
    public static final String OFFER_TYPE_NONE = "none";
    public static final String OFFER_TYPE_FYBER = "fyber";
    public static final String OFFER_TYPE_ADCOLONY = "adcolony";
    public static final String OFFER_TYPE_MOBFOX = "mobfox";
    public static final String OFFER_TYPE_TRIALPAY = "trialpay";
    public static final String OFFER_TYPE_TAPJOY = "tapjoy";
    public static final String OFFER_TYPE_MOPUB = "mopub";
    public static final String OFFER_TYPE_CART_JUMP = "cart_jump";
    public static final String OFFER_TYPE_SKY_JUMP = "sky_jump";
    public static final String OFFER_TYPE_WATER_HOP = "water_hop";
    public static final String OFFER_TYPE_FACEBOOK = "facebook";

  /**
   * Event names and parameter keys for AppEventsLogger. EARNED_POINTS events carry one of the
   * POINTS_TYPE values below under FACEBOOK_EVENT_POINTS_TYPE_KEY. The sponsored-deal name is a
   * prefix to which logSponsoredOfferCompletion appends the offer type, e.g. "sponsoredDeal_" +
   * "tapjoy" gives "sponsoredDeal_tapjoy".
   */
  public static final String FACEBOOK_EVENT_10000_POINTS = "10000 POINTS";
    public static final String FACEBOOK_EVENT_EARNED_POINTS = "EARNED_POINTS";
    public static final String FACEBOOK_EVENT_SPONSORED_DEAL = "sponsoredDeal_";
    public static final String FACEBOOK_EVENT_PARAM_TITLE = "title";
    public static final String FACEBOOK_EVENT_PARAM_DEALID = "dealID";
    public static final String FACEBOOK_EVENT_PARAM_USER_ID = "userID";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_KEY = "POINTS_TYPE";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_SLOT_MACHINE = "SLOT_MACHINE";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_DAILY_BIG_BONUS = "DAILY_BIG_BONUS";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_DAILY_SMALL_BONUS = "DAILY_SMALL_BONUS";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_PURCHASED = "PURCHASED";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_NEGATIVE_COUPON = "NEGATIVE_COUPON";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_GAME = "GAME";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_TAPJOY = "TAPJOY";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_FYBER_OFFERWALL = "FYBER_OFFERWALL";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_FYBER_INTERSTITIAL = "FYBER_INTERSTITIAL";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_FYBER_VIDEO = "FYBER_VIDEO";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_ADCOLONY_VIDEO = "ADCOLONY_VIDEO";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_MOBFOX = "MOBFOX";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_TRIALPAY_OFFERWALL = "TRIALPAY_OFFERWALL";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_TRIALPAY_ENGAGE = "TRIALPAY_ENGAGE";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_BONUS_BOXES = "BONUS_BOXES";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_VOTE = "VOTE";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_SPONSORED = "SPONSORED";
    public static final String FACEBOOK_EVENT_POINTS_TYPE_SPONSORED_INCENTIVIZED = "SPONSORED_INCENTIVIZED";
    public static final String FACEBOOK_EVENT_POINTS_NOTIFICATION = "NOTIFICATION_TAP";
    public static final String FACEBOOK_EVENT_POINTS_PRODUCT_PHOTO = "PRODUCT_PHOTO";
    public static final String FACEBOOK_EVENT_POINTS_RECEIPT_PHOTO = "RECEIPT_PHOTO";

    /**
     * Standalone event names logged by the log methods without a points value. Several of them add
     * the cached user id as a parameter.
     */
    public static final String FACEBOOK_EVENT_PRODUCT_PICTURE_UPLOAD = "PRODUCT_PICTURE_UPLOAD";
    public static final String FACEBOOK_EVENT_RECEIPT_PICTURE_UPLOAD = "RECEIPT_PICTURE_UPLOAD";
    public static final String FACEBOOK_EVENT_MOPUB_IMPRESSION = "MOPUB_IMPRESSION";
    public static final String FACEBOOK_EVENT_GAME_PLAYED_CART_JUMP = "GAME_PLAYED_CART_JUMP";
    public static final String FACEBOOK_EVENT_GAME_PLAYED_SKY_JUMP = "GAME_PLAYED_SKY_JUMP";
    public static final String FACEBOOK_EVENT_GAME_PLAYED_WATER_HOP = "GAME_PLAYED_WATER_HOP";
    public static final String FACEBOOK_EVENT_REFER_FRIENDS = "REFER_FRIENDS";
    public static final String FACEBOOK_EVENT_MIDDLE_PAGE_FROM_TAPPING_A_COUPON = "MIDDLE_PAGE_FROM_TAPPING_A_COUPON";
    public static final String FACEBOOK_EVENT_MIDDLE_PAGE_FROM_PUSH_PROXIMITY = "MIDDLE_PAGE_FROM_PUSH_PROXIMITY";
    public static final String FACEBOOK_EVENT_FACEBOOK_LOGIN_SKIP_INFO_PAGE = "FACEBOOK_LOGIN_SKIP_INFO_PAGE";
    public static final String FACEBOOK_EVENT_FACEBOOK_LOGIN_COMPLETED_INFO_PAGE = "FACEBOOK_LOGIN_COMPLETED_INFO_PAGE";
    public static final String FACEBOOK_EVENT_EMAIL_LOGIN_SKIP_INFO_PAGE = "EMAIL_LOGIN_SKIP_INFO_PAGE";
    public static final String FACEBOOK_EVENT_EMAIL_LOGIN_COMPLETED_INFO_PAGE = "EMAIL_LOGIN_COMPLETED_INFO_PAGE";
    public static final String FACEBOOK_EVENT_SKIP_ALL_REGISTRATION = "SKIP_ALL_REGISTRATION";
    public static final String FACEBOOK_EVENT_WELRINIA_PURCHASE_CLIP_OR_SKIP_PAGE = "WELRINIA_PURCHASE_CLIP_OR_SKIP_PAGE";
    public static final String FACEBOOK_EVENT_WELRINIA_PURCHASE_FAVORITES_PAGE = "WELRINIA_PURCHASE_FAVORITES_PAGE";

    /**
     * Fixed point amounts. NEGATIVE_POINTS is what trackNegativeCouponWrongVote logs and tracks,
     * and INSTALLATION_POINTS is what giveInstallationPoints stores. POINTS_PER_VOTE is the base
     * per-vote award before the free-points multiplier and server doubling are applied.
     */
    public static final int NOTIFICATION_POINTS = 100;
    public static final int NEGATIVE_POINTS = -120;
    public static final int SNAP_PRODUCT_PHOTO_POINTS = 250;
    public static final int SNAP_RECEIPT_PHOTO_POINTS = 1000;
    public static final int POINTS_PER_VOTE = 1;
    public static final int POINTS_SEND_THRESHOLD = 10000;
    public static final int POINTS_PER_DOLLAR = 1000;
    public static final int INSTALLATION_POINTS = 500;

    /**
     * Delay before a failed upload is retried: 10,000 ms, that is 10 seconds, posted on the
     * main-looper handler.
     */
    public static final int RETRY_POINTS_SENDING_AFTER_MILLIS = 10000;

    private static final String MOBFOX_PUBLISHER_ID = "YOUR_MOBFOX_PUBLISHER_ID";

    /**
     * Minimum free-points count before shouldActivateFreePoints can report true. Even then it
     * reports true only while no multiplier run is active.
     */
    private static final int FREE_POINTS_COUNT_ACTIVATION_THRESHOLD = 80;

    /**
     * Lazily created shared instance returned by getPointsManager.
     */
    private static PointsManager sPointsManager;

    /**
     * Creates the instance on the first call using the application context, so the stored context
     * is not tied to the caller's activity. Later calls ignore the argument and return the same
     * object.
     */
    public static PointsManager getPointsManager(Context context) {
        if (sPointsManager == null) {
            sPointsManager = new PointsManager(context.getApplicationContext());
        }

        return sPointsManager;
    }

    /**
     * Plain holder filled by getPointsSnapshot. It holds every per-source point total, the
     * used-points and vote counters, and the per-source round numbers, all read together so
     * callers can sum or display them without repeated cache reads.
     */
    public final static class PointsSnapshot {
        public int votingPoints;
        public int bonusPoints;
        public int purchasedPoints;
        public int tapjoyOfferwallPoints;
        public int fyberOfferwallPoints;
        public int fyberInterstitialPoints;
        public int fyberVideoPoints;
        public int trialPayOfferwallPoints;
        public int mobfoxNativePoints;
        public int gameCartJumpPoints;
        public int gameSkyJumpPoints;
        public int gameWaterHopPoints;
        public int leadIncentivizedPoints;
        public int referreeInstallationPoints;
        public int bigDailyBonusPoints;
        public int smallDailyBonusPoints;
        public int slotMachinePoints;
        /**
         * Voting points earned since the last clips round was tracked. trackClips sends this
         * amount and then resets the cache key to 0.
         */
        public int unreportedVotingPoints;
        public int negativeCouponPoints;
        public int notificationPoints;
        public int productPhotoPoints;
        public int receiptPhotoPoints;

        /**
         * Points spent, kept apart from the earned totals and raised through increaseUsedPoints.
         */
        public int usedPoints;

        /**
         * Count of votes that got past the previous-offer check in handleVoteUp or handleVoteDown.
         */
        public int votesCount;

        /**
         * Round numbers per source. Some are raised by this class just before tracking;
         * trackRounds takes others straight from the offer models.
         */
        public int bonusRoundNumber;
        public int tapjoyOfferwallRoundNumber;
        public int fyberOfferwallRoundNumber;
        public int fyberInterstitialRoundNumber;
        public int fyberVideoRoundNumber;
        public int trialPayOfferwallRoundNumber;
        public int mobfoxNativeRoundNumber;
        public int bigDailyRoundNumber;
        public int smallDailyRoundNumber;
        public int gameCartJumpRoundNumber;
        public int gameSkyJumpRoundNumber;
        public int gameWaterHopRoundNumber;
        public int slotMachineRoundNumber;
        public int negativeCouponRoundNumber;
        public int leadIncentivizedRoundNumber;
        public int notificationRoundNumber;
        public int productPhotoRoundNumber;
        public int receiptPhotoRoundNumber;
    }

    /**
     * Holds the application context when the instance was created through getPointsManager. It is
     * used to read the current app model and is passed to the server call in SendPointsTask.
     */
    private Context mContext;
    private AppEventsLogger mLogger;
    private RoundTracker mRoundTracker;
    /**
     * Bound to the main looper, so the retry runnable posted by SendPointsTask.onPostExecute runs
     * on the main thread, where the next AsyncTask is started.
     */
    private Handler mHandler;

    /**
     * Non-null only while an upload is in flight. sendPoints checks it so at most one
     * SendPointsTask runs at a time, and onPostExecute clears it.
     */
    private SendPointsTask mSendPointsTask;

    /**
     * Number of pending previous-offer presses. Each later vote in handleVoteUp or handleVoteDown
     * consumes one and skips crediting, the vote count and the upload check.
     */
    private int mPreviousOfferCount;

    /**
     * Builds the logger, round tracker and handler from the given context. Calling this public
     * constructor directly bypasses the shared instance; getPointsManager is the path that reuses
     * one object.
     */
    public PointsManager(Context context) {
        mContext = context;
        mHandler = new Handler(mContext.getMainLooper());
        mLogger = AppEventsLogger.newLogger(mContext);
        mRoundTracker = new RoundTracker(mContext);
    }

    /**
     * Logs a sponsored-deal event named by the prefix plus offerType. The title and the deal id,
     * converted to a decimal string, are sent as parameters.
     */
    public void logSponsoredOfferCompletion(String offerType, String title, long dealID) {
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_TITLE, title);
        params.putString(FACEBOOK_EVENT_PARAM_DEALID, dealID + "");
        mLogger.logEvent(FACEBOOK_EVENT_SPONSORED_DEAL + offerType, params);
    }

    /**
     * Called from gamePlayed only when points can be earned and the offer type is cart_jump. The
     * sky and water variants below are used the same way for their own types.
     */
    public void logGamePlayedCartJump() {
        mLogger.logEvent(FACEBOOK_EVENT_GAME_PLAYED_CART_JUMP);
    }

  public void logGamePlayedSkyJump() {
        mLogger.logEvent(FACEBOOK_EVENT_GAME_PLAYED_SKY_JUMP);
    }

  public void logGamePlayedWaterHop () {
    mLogger.logEvent(FACEBOOK_EVENT_GAME_PLAYED_WATER_HOP);
  }

    public void logReferFriends() {
        mLogger.logEvent(FACEBOOK_EVENT_REFER_FRIENDS);
    }

    public void logMiddlePageFromTappingACoupon() {
        mLogger.logEvent(FACEBOOK_EVENT_MIDDLE_PAGE_FROM_TAPPING_A_COUPON);
    }

    public void logMiddlePageFromPushProximity() {
        mLogger.logEvent(FACEBOOK_EVENT_MIDDLE_PAGE_FROM_PUSH_PROXIMITY);
    }

    /**
     * Reads the user id from the cache and sends it as a string parameter. The other login,
     * registration and purchase-page methods below follow the same three steps with their own
     * event names.
     */
    public void logFacebookLoginSkipInfoPage() {
        int userID = CacheManager.getInt("key_userid");
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_USER_ID, userID + "");
        mLogger.logEvent(FACEBOOK_EVENT_FACEBOOK_LOGIN_SKIP_INFO_PAGE, params);
    }


    public void logFacebookLoginCompletedInfoPage() {
        int userID = CacheManager.getInt("key_userid");
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_USER_ID, userID + "");
        mLogger.logEvent(FACEBOOK_EVENT_FACEBOOK_LOGIN_COMPLETED_INFO_PAGE, params);
    }

    public void logEmailLoginSkipInfoPage() {
        int userID = CacheManager.getInt("key_userid");
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_USER_ID, userID + "");
        mLogger.logEvent(FACEBOOK_EVENT_EMAIL_LOGIN_SKIP_INFO_PAGE, params);
    }

    public void logEmailLoginCompletedInfoPage() {
        int userID = CacheManager.getInt("key_userid");
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_USER_ID, userID + "");
        mLogger.logEvent(FACEBOOK_EVENT_EMAIL_LOGIN_COMPLETED_INFO_PAGE, params);
    }

    public void logSkipAllRegistration() {
        int userID = CacheManager.getInt("key_userid");
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_USER_ID, userID + "");
        mLogger.logEvent(FACEBOOK_EVENT_SKIP_ALL_REGISTRATION, params);
    }

    public void logWelriNiaPurchaseClipOrSkipPage() {
        int userID = CacheManager.getInt("key_userid");
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_USER_ID, userID + "");
        mLogger.logEvent(FACEBOOK_EVENT_WELRINIA_PURCHASE_CLIP_OR_SKIP_PAGE, params);
    }

    public void logWelriNiaPurchaseFavoritesPage() {
        int userID = CacheManager.getInt("key_userid");
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_USER_ID, userID + "");
        mLogger.logEvent(FACEBOOK_EVENT_WELRINIA_PURCHASE_FAVORITES_PAGE, params);
    }

    /**
     * Logs a product-picture upload with the title and the deal id as string parameters. The
     * points for the photo are credited separately by giveProductPhotoPoints.
     */
    public void logProductPictureUpload(String title, long dealID) {
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_TITLE, title);
        params.putString(FACEBOOK_EVENT_PARAM_DEALID, dealID + "");
        mLogger.logEvent(FACEBOOK_EVENT_PRODUCT_PICTURE_UPLOAD, params);
    }

    public void logReceiptPictureUpload(String title, long dealID) {
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_PARAM_TITLE, title);
        params.putString(FACEBOOK_EVENT_PARAM_DEALID, dealID + "");
        mLogger.logEvent(FACEBOOK_EVENT_RECEIPT_PICTURE_UPLOAD, params);
    }

    /**
     * Logs only the impression event, with no parameters and no points.
     */
    public void logMopubImpression() {
        mLogger.logEvent(FACEBOOK_EVENT_MOPUB_IMPRESSION);
    }

    /**
     * Static, so it can be read without the shared instance. All reads happen inside synchronized
     * (CacheManager.class), so any writer that locks the same class cannot interleave with them.
     * Some fields read keys with other names: tapjoyOfferwallPoints comes from the SPECIAL key
     * that roundFinished fills for Tapjoy rounds, gameCartJumpPoints from the GAMES key, and the
     * leadIncentivized values from the SPONS keys.
     */
    public static PointsSnapshot getPointsSnapshot() {
        PointsSnapshot snapshot = new PointsSnapshot();

        synchronized (CacheManager.class) {
            snapshot.votingPoints = CacheManager.getInt("POINTS_MANAGER_KEY_VOTING_POINTS");
            snapshot.unreportedVotingPoints = CacheManager.getInt("POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS");
            snapshot.bonusPoints = CacheManager.getInt("POINTS_MANAGER_KEY_BONUS_POINTS");
            snapshot.tapjoyOfferwallPoints = CacheManager.getInt("POINTS_MANAGER_KEY_SPECIAL_POINTS");
            snapshot.purchasedPoints = CacheManager.getInt("POINTS_MANAGER_KEY_PURCHASED_POINTS");
            snapshot.fyberInterstitialPoints = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_POINTS");
            snapshot.fyberOfferwallPoints = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_OFFER_WALL_POINTS");
            snapshot.fyberVideoPoints = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_VIDEO_POINTS");
            snapshot.trialPayOfferwallPoints = CacheManager.getInt("POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_POINTS");
            snapshot.gameCartJumpPoints = CacheManager.getInt("POINTS_MANAGER_KEY_GAMES_POINTS");
            snapshot.gameSkyJumpPoints = CacheManager.getInt("POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS");
            snapshot.gameWaterHopPoints = CacheManager.getInt("POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS");
            snapshot.mobfoxNativePoints = CacheManager.getInt("POINTS_MANAGER_KEY_MOBFOX_NATIVE_POINTS");
            snapshot.leadIncentivizedPoints = CacheManager.getInt("POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_POINTS");
            snapshot.referreeInstallationPoints = CacheManager.getInt("POINTS_MANAGER_KEY_REFERREE_INSTALLATION_POINTS");
            snapshot.bigDailyBonusPoints = CacheManager.getInt("POINTS_MANAGER_KEY_BIG_DAILY_BONUS_POINTS");
            snapshot.smallDailyBonusPoints = CacheManager.getInt("POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_POINTS");
            snapshot.slotMachinePoints = CacheManager.getInt("POINTS_MANAGER_KEY_SLOTMACHINE_POINTS");
            snapshot.negativeCouponPoints = CacheManager.getInt("POINTS_MANAGER_KEY_NEGATIVE_POINTS");
            snapshot.notificationPoints = CacheManager.getInt("POINTS_MANAGER_KEY_NOTIFICATION_POINTS");
            snapshot.productPhotoPoints = CacheManager.getInt("POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS");
            snapshot.receiptPhotoPoints = CacheManager.getInt("POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS");
    
            snapshot.usedPoints = CacheManager.getInt("POINTS_MANAGER_KEY_USED_POINTS");
    
            snapshot.votesCount = CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT");
    
            snapshot.bonusRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_BONUS_ROUND_NUMBER");
            snapshot.tapjoyOfferwallRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_SPECIAL_ROUND_NUMBER");
            snapshot.fyberOfferwallRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_OFFER_WALL_ROUND_NUMBER");
            snapshot.fyberInterstitialRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_ROUND_NUMBER");
            snapshot.fyberVideoRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_VIDEO_ROUND_NUMBER");
            snapshot.trialPayOfferwallRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_ROUND_NUMBER");
            snapshot.leadIncentivizedRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_SPONS_ROUND_NUMBER");
    
            snapshot.gameCartJumpRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_GAME_ROUND_NUMBER");
            snapshot.gameSkyJumpRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER");
            snapshot.gameWaterHopRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER");
            snapshot.mobfoxNativeRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_MOBFOX_NATIVE_AD_ROUND_NUMBER");
            snapshot.bigDailyRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_BIG_DAILY_BONUS_ROUND_NUMBER");
            snapshot.smallDailyRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_ROUND_NUMBER");
            snapshot.slotMachineRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_SLOTMACHINE_ROUND_NUMBER");
            snapshot.negativeCouponRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER");
            snapshot.notificationRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_NOTIFICATION_ROUND_NUMBER");
            snapshot.productPhotoRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_PRODUCT_PHOTO_ROUND_NUMBER");
            snapshot.receiptPhotoRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_RECEIPT_PHOTO_ROUND_NUMBER");
        }

        return snapshot;
    }

    /**
     * Maps an offer model to a round type, an offer source and a round number, then starts a
     * TrackRoundsTask. The vote and played values come from the callers: handleVoteUp passes 1,
     * handleVoteDown passes -1, both with played 0 and amount 0, and roundFinished passes 1 and 1
     * with the earned amount.
     */
    private void trackRounds(OfferModel offerModel, int vote, int amount, int played) {
        String roundType = "";
        String offerType = "";
        // Dividing by 1000.0 keeps the fraction; e.g. 250 points give 0.25, where integer division
        // would give 0.
        double value = amount / 1000.0;
        int userPoints = amount;
        int rounNumber = 0;

        switch (offerModel.type) {
            // Coupon rounds take their number from the cached sponsored round counter.
            // roundFinished raises that counter before calling this method, so a finished coupon
            // is tracked under its new number.
            case OfferModel.OFFER_TYPE_COUPON: // coupon
                if (((CouponModel)offerModel).incentivized == 1) {
                    roundType = ROUND_LEAD_INCENTIVIZED;
                } else {
                    roundType = ROUND_LEAD;
                    userPoints = 0; // user doesn't get points when the track is "lead"
                }
                offerType = OFFER_TYPE_NONE;

                rounNumber = CacheManager.getInt("POINTS_MANAGER_KEY_SPONS_ROUND_NUMBER");
                break;

            case OfferModel.OFFER_TYPE_BONUS_BOXES: // bonus boxes
                roundType = ROUND_BONUS;
                offerType = OFFER_TYPE_NONE;
                rounNumber = ((BonusBoxesModel)offerModel).bonusRoundNumber;
                // Bonus rounds report a value of 0, while userPoints still carries the amount.
                value = 0;
                break;

            case OfferModel.OFFER_TYPE_FYBER_INTERSTITIAL: // fyber interstitial
                roundType = ROUND_INTERSTITIAL;
                offerType = OFFER_TYPE_FYBER;
                rounNumber = ((FyberInterstitialModel)offerModel).roundNumber;
                break;

            case OfferModel.OFFER_TYPE_FYBER_VIDEO: // fyber video
                roundType = ROUND_VIDEO;
                offerType = OFFER_TYPE_ADCOLONY;
                rounNumber = ((FyberVideoModel)offerModel).roundNumber;
                break;

            case OfferModel.OFFER_TYPE_FYBER_OFFER_WALL: // fyber offer wall
                roundType = ROUND_SPECIAL;
                offerType = OFFER_TYPE_FYBER;
                rounNumber = ((FyberOfferWallModel)offerModel).roundNumber;
                break;

            case OfferModel.OFFER_TYPE_TAPJOY: // tapjoy
                roundType = ROUND_SPECIAL;
                offerType = OFFER_TYPE_TAPJOY;
                rounNumber = ((TapjoyOfferModel)offerModel).tapjoyRoundNumber;
                break;

            case OfferModel.OFFER_TYPE_TRIALPAY_ENGAGE: // trialpay engage
                roundType = ROUND_REWARD;
                offerType = OFFER_TYPE_TRIALPAY;
                rounNumber = ((TrialPayEngageOfferModel)offerModel).trialPayRoundNumber;
                break;

            case OfferModel.OFFER_TYPE_TRIALPAY_OFFERWALL: // trialpay offer wall
                roundType = ROUND_SPONSORED;
                offerType = OFFER_TYPE_TRIALPAY;
                rounNumber = ((TrialPayOfferWallModel)offerModel).trialPayRoundNumber;
                break;

            case OfferModel.OFFER_TYPE_MOBFOX_OFFER: // mobfox native ad
                roundType = ROUND_NATIVE;
                offerType = OFFER_TYPE_MOBFOX;
                rounNumber = ((MobFoxAdOfferModel)offerModel).roundNumber;
                break;
        }

        // A type not listed in the switch leaves roundType and offerType empty and the round
        // number 0, and a task is still started below.
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        // Only coupons carry a deal id, so they use the constructor that stores it. The other
        // branch leaves the deal id at Long.MAX_VALUE.
        if (offerModel.type == OfferModel.OFFER_TYPE_COUPON) {
            new TrackRoundsTask(roundType, vote, played, rounNumber, offerType, value, userPoints, ((CouponModel)offerModel).dealID,
                    getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"), currentAppModel.currentLevel,
                    (int)currentAppModel.completedSwipesPercent).execute();
        } else {
            new TrackRoundsTask(roundType, vote, played, rounNumber, offerType, value, userPoints, getTotalPoints(),
                    CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"), currentAppModel.currentLevel,
                    (int)currentAppModel.completedSwipesPercent).execute();
        }
    }

    /**
     * Rounds the total down to a multiple of 10,000 and adds 10,000, e.g. 23,456 gives 30,000 and
     * exactly 30,000 gives 40,000. The call to getTotalPoints can also fire the one-time logged-in
     * Tapjoy action.
     */
    public int getNextMilestone() {
        int totalPoints = getTotalPoints();
        return (totalPoints / 10000) * 10000 + 10000;
    }

    /**
     * Commits the cache first. Then, if no upload is in flight, it sends the total rounded down to
     * a 10,000 boundary when that exceeds the last amount stored as sent. Example: a total of
     * 19,999 rounds to 10,000; if 10,000 was already sent nothing happens, and the next upload
     * starts once the total reaches 20,000. A call made while a task is running is dropped, but a
     * failed task calls this method again later.
     */
    private void sendPoints() {
        CacheManager.commitCache();
        if (mSendPointsTask == null) {
            int amount = getTotalPoints();
            amount = (amount / 10000) * 10000;

            int previousAmount = CacheManager.getInt("POINTS_MANAGER_KEY_LAST_AMOUNT_OF_POINTS_SENT");
            if (previousAmount < amount) {
                mSendPointsTask = new SendPointsTask(amount);
                mSendPointsTask.execute();
            }
        }
    }

    /**
     * Uses the same 10,000 rounding as sendPoints but a separate cache key. It records the new
     * boundary before returning true, so each boundary yields true once; e.g. a first call at
     * 10,050 returns true, and further calls return false until the total reaches 20,000.
     */
    public boolean shouldShowCongratulationScreen() {
        int amount = getTotalPoints();
        amount = (amount / 10000) * 10000;

        int previousAmount = CacheManager.getInt("POINTS_MANAGER_KEY_LAST_AMOUNT_CONGRATULATIONS");

        if (previousAmount < amount) {
            CacheManager.putInt("POINTS_MANAGER_KEY_LAST_AMOUNT_CONGRATULATIONS", amount);
            return true;
        }

        return false;
    }

    /**
     * Logs EARNED_POINTS with the amount as the event value and the source under POINTS_TYPE.
     * Callers invoke it whether or not canEarnPoints allows crediting.
     */
    private void handleEarnedPoints(String type, int amount) {
        Bundle params = new Bundle();
        params.putString(FACEBOOK_EVENT_POINTS_TYPE_KEY, type);
        mLogger.logEvent(FACEBOOK_EVENT_EARNED_POINTS, amount, params);
    }

    /**
     * Reads the cached app status and returns false for 209, 210, 211 and 212, and true for any
     * other value. In this class credits are gated on it, while logging and round tracking are
     * not.
     */
    public boolean canEarnPoints() {
        int status = CacheManager.getInt("key_app_status");
        return status != 210 &&
                status != 209 &&
                status != 211 &&
                status != 212;
    }

    /**
     * True only when the cached status is 213. This class does not consult it itself.
     */
    public boolean isLimitedAccessMode() {
        return CacheManager.getInt("key_app_status") == 213;
    }

    /**
     * Credits a finished offer round: each case logs the earned amount, then adds it to that
     * source's cache key if canEarnPoints allows. After the switch it calls sendPoints and tracks
     * the round with vote 1 and played 1, including for types the switch does not list.
     */
    public void roundFinished(OfferModel offerModel, int amount) {
        switch (offerModel.type) {
            case OfferModel.OFFER_TYPE_BONUS_BOXES: // bonus boxes
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_BONUS_BOXES, amount);

                if (canEarnPoints()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_BONUS_POINTS", amount);
                }

                // The last bonus round number is stored even when the points could not be
                // credited.
                CacheManager.putInt("LAST_BONUS_ROUND", ((BonusBoxesModel) offerModel).bonusRoundNumber);
                break;

            case OfferModel.OFFER_TYPE_COUPON: // coupon
                // Only incentivized coupons log and credit points, but every coupon, incentivized
                // or not, raises the sponsored round counter.
                if (((CouponModel) offerModel).incentivized == 1) {
                    handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_SPONSORED_INCENTIVIZED, amount);

                    if (canEarnPoints()) {
                        CacheManager.increaseInt("POINTS_MANAGER_KEY_SPONS_INCENTIVIZED_POINTS", amount);
                    }
                }

                // Runs before trackRounds below, which reads this counter for coupons.
                CacheManager.increaseInt("POINTS_MANAGER_KEY_SPONS_ROUND_NUMBER", 1);
                break;

            case OfferModel.OFFER_TYPE_TAPJOY: // tapjoy
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_TAPJOY, amount);

                if (canEarnPoints()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_SPECIAL_POINTS", amount);
                }
                break;

            case OfferModel.OFFER_TYPE_FYBER_INTERSTITIAL: // fyber interstitial
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_FYBER_INTERSTITIAL, amount);

                if (canEarnPoints()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_POINTS", amount);
                }
                break;

            case OfferModel.OFFER_TYPE_FYBER_OFFER_WALL: // fyber offer wall
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_FYBER_OFFERWALL, amount);

                if (canEarnPoints()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_FYBER_OFFER_WALL_POINTS", amount);
                }
                break;

            case OfferModel.OFFER_TYPE_FYBER_VIDEO: // fyber video
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_ADCOLONY_VIDEO, amount);

                if (canEarnPoints()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_FYBER_VIDEO_POINTS", amount);
                }
                break;

            case OfferModel.OFFER_TYPE_MOBFOX_OFFER: // mobfox native ad
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_MOBFOX, amount);

                if (canEarnPoints()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_MOBFOX_NATIVE_POINTS", amount);
                }
                break;

            case OfferModel.OFFER_TYPE_TRIALPAY_ENGAGE: // trialpay engage
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_TRIALPAY_ENGAGE, amount);

                if (canEarnPoints()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_TRIAL_PAY_ENGAGE_POINTS", amount);
                }
                break;

            case OfferModel.OFFER_TYPE_TRIALPAY_OFFERWALL: // trialpay offer wall
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_TRIALPAY_OFFERWALL, amount);

                if (canEarnPoints()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_TRIAL_PAY_OFFERWALL_POINTS", amount);
                }
                break;
        }

        // The credit above is already in the cache, so both the upload check and the total sent
        // with the tracking task include it.
        sendPoints();

        trackRounds(offerModel, 1, amount, 1);
    }

    /**
     * Adds purchased points with no canEarnPoints check, no event log and no round tracking, then
     * tries an upload.
     */
    public void pointsBought(int amount) {
        CacheManager.increaseInt("POINTS_MANAGER_KEY_PURCHASED_POINTS", amount);
        sendPoints();
    }

    public void trackMopubAdShown() {

    }

    /**
     * Credits a game result to the counter for cart_jump, sky_jump or water_hop when canEarnPoints
     * allows, logging the game-specific event only in that case. The GAME earned-points event and
     * the upload check run for any offer type. The game's round counter is raised and tracked with
     * vote 1, played 1 and value 0 whatever canEarnPoints says, and an unrecognised offerType
     * credits and tracks nothing.
     */
    public void gamePlayed(int amount, String offerType) {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);
        if (canEarnPoints()) {

            if (OFFER_TYPE_CART_JUMP.equals(offerType)) {
                CacheManager.increaseInt("POINTS_MANAGER_KEY_GAMES_POINTS", amount);
                logGamePlayedCartJump();

            } else if (OFFER_TYPE_SKY_JUMP.equals(offerType)) {
                CacheManager.increaseInt("POINTS_MANAGER_KEY_GAME_SKY_JUMP_POINTS", amount);
                logGamePlayedSkyJump();

            } else if (OFFER_TYPE_WATER_HOP.equals(offerType)) {
                CacheManager.increaseInt("POINTS_MANAGER_KEY_GAME_WATER_HOP_POINTS", amount);
                logGamePlayedWaterHop();

            }
        }

        handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_GAME, amount);

        sendPoints();

        if (OFFER_TYPE_CART_JUMP.equals(offerType)) {
            // The counter is raised first and then read, so the tracked number is the new round;
            // e.g. a counter at 4 becomes 5 and round 5 is tracked.
            CacheManager.increaseInt("POINTS_MANAGER_KEY_GAME_ROUND_NUMBER", 1);
            new TrackRoundsTask(ROUND_GAMES, 1, 1, CacheManager.getInt("POINTS_MANAGER_KEY_GAME_ROUND_NUMBER"), offerType,
                    0, amount, getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                    currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();

        } else if (OFFER_TYPE_SKY_JUMP.equals(offerType)) {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER", 1);
            new TrackRoundsTask(ROUND_GAMES, 1, 1, CacheManager.getInt("POINTS_MANAGER_KEY_GAME_SKY_JUMP_ROUND_NUMBER"), offerType,
                    0, amount,getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                    currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();

        } else if (OFFER_TYPE_WATER_HOP.equals(offerType)) {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER", 1);
            new TrackRoundsTask(ROUND_GAMES, 1, 1, CacheManager.getInt("POINTS_MANAGER_KEY_GAME_WATER_HOP_ROUND_NUMBER"), offerType,
                0, amount,getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();

    }

    }

    /**
     * Raises the native-ad round counter that getPointsSnapshot exposes and commits the cache; it
     * credits no points.
     */
    public void mobfoxAdCompleted() {
        CacheManager.increaseInt("POINTS_MANAGER_KEY_MOBFOX_NATIVE_AD_ROUND_NUMBER", 1);
        CacheManager.commitCache();
    }

    /**
     * Has the same effect as pointsBought: credits the purchased-points key directly, without the
     * canEarnPoints gate.
     */
    public void giveTestPoints(int amount) {
        CacheManager.increaseInt("POINTS_MANAGER_KEY_PURCHASED_POINTS", amount);
        sendPoints();
    }

    /**
     * Tracks a clips round whose round number is the amount argument and whose user points are the
     * voting points earned since the last report. POINTS_PER_VOTE is 1, so 37 unreported points
     * send 37. The task captures that value in its constructor, which is why the reset to 0 can
     * run before execute without losing it.
     */
    public void trackClips(int amount) {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);
        TrackRoundsTask trackRoundsTask = new TrackRoundsTask(ROUND_CLIPS, 0, 0, amount, OFFER_TYPE_NONE, 0, POINTS_PER_VOTE * CacheManager.getInt("POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS"),
                getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"), currentAppModel.currentLevel,
                (int) currentAppModel.completedSwipesPercent);
        CacheManager.putInt("POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS", 0);
        trackRoundsTask.execute();
    }

    /**
     * Runs only while the installation key is 0. The key is set, not added to, so it holds either
     * 0 or INSTALLATION_POINTS. The tracking task reports INSTALLATION_POINTS whether or not
     * canEarnPoints allowed the credit.
     */
    public void giveInstallationPoints() {
        if (CacheManager.getInt("POINTS_MANAGER_KEY_REFERREE_INSTALLATION_POINTS") == 0) {
            if (canEarnPoints()) {
                CacheManager.putInt("POINTS_MANAGER_KEY_REFERREE_INSTALLATION_POINTS", INSTALLATION_POINTS);
                sendPoints();
            }

            AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);
            new TrackRoundsTask(ROUND_INSTALLATION, 0, 0, 0, OFFER_TYPE_NONE, 0, INSTALLATION_POINTS,
                    getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"), currentAppModel.currentLevel,
                    (int) currentAppModel.completedSwipesPercent).execute();
        }
    }

    /**
     * Credits and uploads only when canEarnPoints allows, but raises the round counter, logs the
     * event and tracks the round in every case. The tracked round number is read after the
     * increment.
     */
    public void giveBigDailyBonusPoints(int amount) {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        if (canEarnPoints()) {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_BIG_DAILY_BONUS_POINTS", amount);
            sendPoints();
        }

        // Raised outside the canEarnPoints check, so the round sequence keeps counting while
        // crediting is blocked.
        CacheManager.increaseInt("POINTS_MANAGER_KEY_BIG_DAILY_BONUS_ROUND_NUMBER", 1, true);

        handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_DAILY_BIG_BONUS, amount);

        new TrackRoundsTask(ROUND_BIG_DAILY_BONUS, 0, 0, CacheManager.getInt("POINTS_MANAGER_KEY_BIG_DAILY_BONUS_ROUND_NUMBER"), OFFER_TYPE_NONE, 0, amount,
                getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"), currentAppModel.currentLevel,
                (int) currentAppModel.completedSwipesPercent).execute();
    }

    /**
     * Follows the same order as giveBigDailyBonusPoints, using the small-bonus keys and round
     * type.
     */
    public void giveSmallDailyBonusPoints(int amount) {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        if (canEarnPoints()) {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_POINTS", amount);
            sendPoints();
        }

        CacheManager.increaseInt("POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_ROUND_NUMBER", 1, true);

        handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_DAILY_SMALL_BONUS, amount);

        new TrackRoundsTask(ROUND_SMALL_DAILY_BONUS, 0, 0, CacheManager.getInt("POINTS_MANAGER_KEY_SMALL_DAILY_BONUS_ROUND_NUMBER"), OFFER_TYPE_NONE,
                            0, amount,getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                            currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();
    }

    /**
     * Follows the same order as giveBigDailyBonusPoints, using the slot-machine keys and round
     * type.
     */
    public void giveSlotMachinePoints(int amount) {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        if (canEarnPoints()) {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_SLOTMACHINE_POINTS", amount);
            sendPoints();
        }

        CacheManager.increaseInt("POINTS_MANAGER_KEY_SLOTMACHINE_ROUND_NUMBER", 1, true);

        handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_SLOT_MACHINE, amount);

        new TrackRoundsTask(ROUND_SLOT_MACHINE, 0, 0, CacheManager.getInt("POINTS_MANAGER_KEY_SLOTMACHINE_ROUND_NUMBER"), OFFER_TYPE_NONE,
                            0, amount,getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                            currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();
    }

    /**
     * A correct vote on a negative coupon only advances the negative round counter and reports
     * zero points; no balance key changes here.
     */
    public void trackNegativeCouponCorrectVote() {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        CacheManager.increaseInt("POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER", 1, true);
        handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_NEGATIVE_COUPON, 0);

        new TrackRoundsTask(ROUND_NEGATIVE_COUPON, 0, 0, CacheManager.getInt("POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER"), OFFER_TYPE_NONE,
                            0, 0,getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                            currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();
    }

    /**
     * Logs and tracks NEGATIVE_POINTS (-120) but changes no balance key in this method; only the
     * negative round counter moves.
     */
    public void trackNegativeCouponWrongVote() {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        CacheManager.increaseInt("POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER", 1, true);
        handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_NEGATIVE_COUPON, NEGATIVE_POINTS);

        new TrackRoundsTask(ROUND_NEGATIVE_COUPON, 0, 0, CacheManager.getInt("POINTS_MANAGER_KEY_NEGATIVE_ROUND_NUMBER"), OFFER_TYPE_NONE,
                            0, NEGATIVE_POINTS,getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                            currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();
    }

    /**
     * Follows the same order as giveBigDailyBonusPoints, using the notification keys and round
     * type.
     */
    public void giveNotificationPoints(int amount) {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        if (canEarnPoints()) {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_NOTIFICATION_POINTS", amount);
            sendPoints();
        }

        CacheManager.increaseInt("POINTS_MANAGER_KEY_NOTIFICATION_ROUND_NUMBER", 1, true);

        handleEarnedPoints(FACEBOOK_EVENT_POINTS_NOTIFICATION, amount);

        new TrackRoundsTask(ROUND_NOTIFICATION, 0, 0, CacheManager.getInt("POINTS_MANAGER_KEY_NOTIFICATION_ROUND_NUMBER"), OFFER_TYPE_NONE,
                            0, amount, getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                            currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();

    }

    /**
     * The amount may be negative. After adding, a total below zero is clamped to 0, e.g. a stored
     * 100 plus -250 gives -150, which is reset to 0. The logged and tracked amount is the raw
     * argument, not the clamped change.
     */
    public void giveProductPhotoPoints(int amount) {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        if (canEarnPoints()) {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS", amount);
            if (CacheManager.getInt("POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS") < 0) {
                CacheManager.putInt("POINTS_MANAGER_KEY_PRODUCT_PHOTO_POINTS", 0);
            }
            sendPoints();
        }

        CacheManager.increaseInt("POINTS_MANAGER_KEY_PRODUCT_PHOTO_ROUND_NUMBER", 1, true);

        handleEarnedPoints(FACEBOOK_EVENT_POINTS_PRODUCT_PHOTO, amount);

        new TrackRoundsTask(ROUND_PRODUCT_PHOTO, 0, 0, CacheManager.getInt("POINTS_MANAGER_KEY_PRODUCT_PHOTO_ROUND_NUMBER"), OFFER_TYPE_NONE,
                            0, amount, getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                            currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent).execute();
    }

    /**
     * Follows the same flow as giveProductPhotoPoints with the receipt-photo keys, including the
     * clamp at 0.
     */
    public void giveReceiptPhotoPoints(int amount) {
        AppLevelModel currentAppModel = CacheManager.getCurrentAppModel(mContext);

        if (canEarnPoints()) {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS", amount);
            if (CacheManager.getInt("POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS") < 0) {
                CacheManager.putInt("POINTS_MANAGER_KEY_RECEIPT_PHOTO_POINTS", 0);
            }
            sendPoints();
        }

        CacheManager.increaseInt("POINTS_MANAGER_KEY_RECEIPT_PHOTO_ROUND_NUMBER", 1, true);

        handleEarnedPoints(FACEBOOK_EVENT_POINTS_RECEIPT_PHOTO, amount);

        new TrackRoundsTask(ROUND_RECEIPT_PHOTO, 0, 0, CacheManager.getInt("POINTS_MANAGER_KEY_RECEIPT_PHOTO_ROUND_NUMBER"), OFFER_TYPE_NONE,
                        0, amount,getTotalPoints(), CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT"),
                        currentAppModel.currentLevel, (int) currentAppModel.completedSwipesPercent)
                .execute();
    }

    /**
     * Handles one upward vote and returns whether it earned points. The listed offer types are
     * tracked first with vote 1, whatever the previous-offer counter holds. Negative-type offers
     * skip everything and return false.
     */
    public boolean handleVoteUp(OfferModel offerModel) {
        boolean earnedPoints = false;
        if (offerModel.type != OfferModel.OFFER_TYPE_NEGATIVE) {

            switch (offerModel.type) {
                case OfferModel.OFFER_TYPE_BONUS_BOXES:  // bonus boxes
                case OfferModel.OFFER_TYPE_FYBER_INTERSTITIAL:  // fyber interstitial
                case OfferModel.OFFER_TYPE_FYBER_OFFER_WALL:  // fyber offer wall
                case OfferModel.OFFER_TYPE_FYBER_VIDEO: // fyber video
                case OfferModel.OFFER_TYPE_TAPJOY:  // tapjoy
                case OfferModel.OFFER_TYPE_TRIALPAY_ENGAGE: // trialpay engage
                case OfferModel.OFFER_TYPE_TRIALPAY_OFFERWALL: // trialpay offer wall
                    trackRounds(offerModel, 1, 0, 0);
                    break;
            }

            // A pending previous-offer press consumes this vote: no credit, no vote-count increase
            // and no upload.
            if (mPreviousOfferCount > 0) {
                mPreviousOfferCount--;

            } else {
                int multiplier = 1;

                // During an active free-points run each vote uses up one swipe and earns the
                // multiplier stored at activation. The swipe is deducted before the multiplier is
                // read, so the last swipe still earns it.
                if (freePointsActivated()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT", -1);
                    multiplier = CacheManager.getInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_MULTIPLIER");
                }

                // The logged amount leaves out the server doubling and the swipe-points gate
                // applied below.
                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_VOTE, multiplier * POINTS_PER_VOTE);

                if (canEarnPoints()){
                    // Server doubling: when ClipOrSkipFragment.mDoublePoints is 1, the credit is
                    // doubled.
                    int dpiByServer = 1;
                    if (ClipOrSkipFragment.mDoublePoints == 1) {
                        dpiByServer = 2;
                    }

                    // Credits only when the stored vote count before this vote is a multiple of
                    // mSwipePoints; a value of 0 or less turns voting credit off. Example: with
                    // mSwipePoints 3, multiplier 5 and doubling on, a vote credits 10 points when
                    // the count is 0, 3 or 6, and nothing in between.
                    if (ClipOrSkipFragment.mSwipePoints > 0 && CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT") % ClipOrSkipFragment.mSwipePoints == 0) {
                        // Both keys rise together: one is the running voting total, and the other
                        // accumulates until trackClips reports and clears it.
                        CacheManager.increaseInt("POINTS_MANAGER_KEY_VOTING_POINTS", multiplier * POINTS_PER_VOTE*dpiByServer);
                        CacheManager.increaseInt("POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS", multiplier * POINTS_PER_VOTE*dpiByServer);
                    }
                }

                sendPoints();

                // The count is raised after the credit check above, so that check used the value
                // from before this vote.
                CacheManager.increaseInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT", 1);

                // Every hundredth vote tracks a clips round numbered by the hundreds, e.g. the
                // 300th vote calls trackClips(3).
                if (CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT") % 100 == 0) {
                    trackClips(CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT") / 100);
                }

                // Fires only on the vote that brings the count to exactly 50.
                if (CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT") == 50) {
                    sendTapjoyEvent50Points();
                }

                earnedPoints = true;
            }

        }

        return earnedPoints;
    }

    /**
     * Mirrors handleVoteUp but passes vote -1 to round tracking. Points, counters and milestones
     * are handled the same way, so a down vote earns the same as an up vote.
     */
    public boolean handleVoteDown(OfferModel offerModel) {
        boolean earnedPoints = false;
        if (offerModel.type != OfferModel.OFFER_TYPE_NEGATIVE) {

            switch (offerModel.type) {
                case OfferModel.OFFER_TYPE_BONUS_BOXES:  // bonus boxes
                case OfferModel.OFFER_TYPE_FYBER_INTERSTITIAL:  // fyber interstitial
                case OfferModel.OFFER_TYPE_FYBER_OFFER_WALL:  // fyber offer wall
                case OfferModel.OFFER_TYPE_FYBER_VIDEO: // fyber video
                case OfferModel.OFFER_TYPE_TAPJOY:  // tapjoy
                case OfferModel.OFFER_TYPE_TRIALPAY_ENGAGE: // trialpay engage
                case OfferModel.OFFER_TYPE_TRIALPAY_OFFERWALL: // trialpay offer wall
                    trackRounds(offerModel, -1, 0, 0);
                    break;
            }

            if (mPreviousOfferCount > 0) {
                mPreviousOfferCount--;

            } else {
                int multiplier = 1;

                if (freePointsActivated()) {
                    CacheManager.increaseInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT", -1);
                    multiplier = CacheManager.getInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_MULTIPLIER");
                }

                handleEarnedPoints(FACEBOOK_EVENT_POINTS_TYPE_VOTE, multiplier * POINTS_PER_VOTE);
                if (canEarnPoints()) {
                    int dpiByServer = 1;
                    if (ClipOrSkipFragment.mDoublePoints == 1) {
                        dpiByServer = 2;
                    }

                    if (ClipOrSkipFragment.mSwipePoints > 0 && CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT") % ClipOrSkipFragment.mSwipePoints == 0) {
                        CacheManager.increaseInt("POINTS_MANAGER_KEY_VOTING_POINTS", multiplier * POINTS_PER_VOTE*dpiByServer);
                        CacheManager.increaseInt("POINTS_MANAGER_KEY_UNREPORTED_VOTING_POINTS", multiplier * POINTS_PER_VOTE*dpiByServer);
                    }
                }

                sendPoints();

                CacheManager.increaseInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT", 1);

                if (CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT") % 100 == 0) {
                    trackClips(CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT") / 100);
                }

                if (CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT") == 50) {
                    sendTapjoyEvent50Points();
                }

                earnedPoints = true;
            }

        }

        return earnedPoints;
    }

    /**
     * Reads the same counter that handleVoteUp and handleVoteDown raise.
     */
    public int getTotalVotesCount() {
        return CacheManager.getInt("POINTS_MANAGER_KEY_TOTAL_VOTES_COUNT");
    }

    /**
     * Reports the 50-votes action only when a TapjoyConnect instance exists. With no instance, the
     * action is skipped and not attempted again from here.
     */
    private void sendTapjoyEvent50Points() {
        TapjoyConnect tapjoyConnect = TapjoyConnect.getTapjoyConnectInstance();
        if (tapjoyConnect != null) {
            tapjoyConnect.actionComplete("YOUR_TAPJOY_ACTION_ID_50_VOTES");
        }
    }

    /**
     * The flag is set to 1 whether or not an instance existed, so the action is attempted only
     * once.
     */
    private void sendTapjoyEventLoggedIn250Points() {
        if (CacheManager.getInt("key_tapjoy_point_event_sent") == 0) {
            TapjoyConnect tapjoyConnect = TapjoyConnect.getTapjoyConnectInstance();
            if (tapjoyConnect != null) {
                tapjoyConnect.actionComplete("YOUR_TAPJOY_ACTION_ID_LOGGED_IN_250_POINTS");
            }
            CacheManager.putInt("key_tapjoy_point_event_sent", 1, true);
        }
    }

    /**
     * Each press makes the next paying vote skip its points. Presses stack, e.g. two presses skip
     * the next two votes.
     */
    public void handlePreviousOfferButton() {
        mPreviousOfferCount++;
    }

    /**
     * Returns the cache's total. As a side effect it triggers the one-time logged-in action once a
     * non-empty email is stored and the total reaches 250; since most methods here call it, that
     * check runs often.
     */
    public int getTotalPoints() {
        int totalPoints = CacheManager.getTotalPoints();

        if (!TextUtils.isEmpty(CacheManager.getString("key_email")) && totalPoints >= 250) {
            sendTapjoyEventLoggedIn250Points();
        }

        return totalPoints;
    }

    public int getUsedPoints() {
        return CacheManager.getInt("POINTS_MANAGER_KEY_USED_POINTS");
    }

    /**
     * Adds amount to the spent-points key and returns the new value read back from the cache.
     */
    public int increaseUsedPoints(int amount) {
        CacheManager.increaseInt("POINTS_MANAGER_KEY_USED_POINTS", amount, true);
        return CacheManager.getInt("POINTS_MANAGER_KEY_USED_POINTS");
    }

    public String getTotalPointsFormatted() {
        String points = getTotalPoints() + "";
        String zeroPadded = "000000" + points;

        return zeroPadded.substring(points.length()); // left-pad with zeros to six digits, e.g. "17" ==> "000017"
    }

    /**
     * When multipliers are disabled, the count is reset to 0 rather than increased, so it cannot
     * build up toward the activation threshold.
     */
    public void addFreePointsCount(int amount) {
        if (!ClipOrSkipFragment.mMultipliersEnabled) {
            CacheManager.putInt("POINTS_MANAGER_KEY_FREE_POINTS_COUNT", 0, true);
        } else {
            CacheManager.increaseInt("POINTS_MANAGER_KEY_FREE_POINTS_COUNT", amount, true);
        }
    }

    /**
     * True only when no run is active, meaning swipes left is exactly 0, and the count has reached
     * 80.
     */
    public boolean shouldActivateFreePoints() {
        return CacheManager.getInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT") == 0
                && CacheManager.getInt("POINTS_MANAGER_KEY_FREE_POINTS_COUNT") >= FREE_POINTS_COUNT_ACTIVATION_THRESHOLD;
    }

    /**
     * Starts a run and charges the count for the extra points the run can pay, (multiplier - 1)
     * per swipe. Example: multiplier 10 and 27 swipes subtract 9 * 27 = 243, so a count of 250
     * drops to 7.
     */
    public void activateFreePoints(int multiplier, int swipesLeft) {
        CacheManager.putInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_MULTIPLIER", multiplier);
        CacheManager.putInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT", swipesLeft);

        CacheManager.increaseInt("POINTS_MANAGER_KEY_FREE_POINTS_COUNT", -(multiplier - 1) * swipesLeft, true);
    }

    /**
     * Starts at 5 and steps by 5 until count / (multiplier - 1) is at most 50, using integer
     * division. Example: a count of 80 gives 80 / 4 = 20, so the result is 5. A count of 250 gives
     * 250 / 4 = 62, then 250 / 9 = 27, so the result is 10.
     */
    public int getPointsMultiplierAfterActivation() {
        int multiplier = 5;
        while (CacheManager.getInt("POINTS_MANAGER_KEY_FREE_POINTS_COUNT") / (multiplier - 1) > 50) {
            multiplier += 5;
        }
        return multiplier;
    }

    /**
     * Repeats the multiplier search and returns count / (multiplier - 1), so the result never
     * exceeds 50. Example: a count of 80 gives 20 swipes at multiplier 5, and activating with
     * those values subtracts 4 * 20 = 80, which empties the count.
     */
    public int getSwipesLeftAfterActivation() {
        int multiplier = 5;
        while (CacheManager.getInt("POINTS_MANAGER_KEY_FREE_POINTS_COUNT") / (multiplier - 1) > 50) {
            multiplier += 5;
        }
        return CacheManager.getInt("POINTS_MANAGER_KEY_FREE_POINTS_COUNT") / (multiplier - 1);
    }

    /**
     * A run is active while swipes remain. handleVoteUp and handleVoteDown decrement the key on
     * each paying vote.
     */
    public boolean freePointsActivated(){
        return CacheManager.getInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_SWIPES_LEFT") > 0;
    }

    /**
     * Returns the multiplier stored by activateFreePoints; the key is not cleared when a run ends.
     */
    public int getFreePointsMultiplier() {
        return CacheManager.getInt("POINTS_MANAGER_KEY_ACTIVE_FREE_POINTS_MULTIPLIER");
    }

    /**
     * Uploads one total, already rounded to a 10,000 boundary, in the background. A successful
     * reply stores that amount as last sent, which lets sendPoints skip repeats; a failure
     * schedules another sendPoints call on the handler.
     */
    private class SendPointsTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * The amount this task sends, fixed when sendPoints creates the task.
         */
        private int mPoints;

        public SendPointsTask(int points) {
            mPoints = points;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Blocking server call, made on the background thread.
            StatusModel statusModel = ServerInterface.sendUserPoints(mContext, mPoints);
            boolean sent = false;

            // Both the error code and the response type "Success" must match; any other reply
            // counts as a failure and leads to a retry.
            if (statusModel.errorCode == CommonModel.SUCCESS &&
                    statusModel.responseType != null && "Success".equals(statusModel.responseType)) {
                CacheManager.putInt("POINTS_MANAGER_KEY_LAST_AMOUNT_OF_POINTS_SENT", mPoints, true);
                sent = true;

                // The event value is the fixed 10,000, not mPoints.
                mLogger.logEvent(FACEBOOK_EVENT_10000_POINTS, 10000.0);
            }

            return sent;
        }

        @Override
        protected void onPostExecute(Boolean succeeded) {
            super.onPostExecute(succeeded);
            // Cleared on the main thread before any retry is posted, so the retried sendPoints is
            // not blocked by this finished task.
            mSendPointsTask = null;

            if (!succeeded) {
                // The retry calls sendPoints rather than resending mPoints. It therefore
                // recomputes the rounded total and may send a higher amount or nothing.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        sendPoints();
                    }
                }, RETRY_POINTS_SENDING_AFTER_MILLIS);
            }

        }
    }

    /**
     * Carries one round's fields, captured at construction, so later cache changes do not alter
     * what is sent. On execution it commits the cache and passes the fields to
     * RoundTracker.trackUserRound in the background.
     */
    private class TrackRoundsTask extends AsyncTask<Void, Void, Void> {

        private String mRoundType;
        /**
         * -1, 0 or 1 depending on the caller. The played field is 1 for finished offer rounds and
         * games, and 0 elsewhere.
         */
        private int mVote;
        private int mPlayed;
        private int mRoundNumber;
        private String mOfferType;
        private double mValue;
        private int mUserPoints;
        private long mDealID;

        /**
         * Context values taken when the task is built: the current total, the total vote count
         * (sent as clips), the level, and the completed-swipe percentage cast to int.
         */
        private int mTotalPoints;
        private int mTotalClips;
        private int mLevel;
        private int mSwipesCompletedPercent;

        public TrackRoundsTask(String roundType, int vote, int played, int rounNumber, String offerType, double value, int userPoints,
                               int totalPoints, int totalClips, int level, int swipesCompletedPercent) {
            mRoundType = roundType;
            mVote = vote;
            mPlayed = played;
            mRoundNumber = rounNumber;
            mOfferType = offerType;
            mValue = value;
            mUserPoints = userPoints;
            // Long.MAX_VALUE is the deal id that non-coupon rounds send.
            mDealID = Long.MAX_VALUE;

            mTotalPoints = totalPoints;
            mTotalClips = totalClips;
            mLevel = level;
            mSwipesCompletedPercent = swipesCompletedPercent;
        }

        public TrackRoundsTask(String roundType, int vote, int played, int rounNumber, String offerType, double value, int userPoints,
                               long dealID, int totalPoints, int totalClips, int level, int swipesCompletedPercent) {
            mRoundType = roundType;
            mVote = vote;
            mPlayed = played;
            mRoundNumber = rounNumber;
            mOfferType = offerType;
            mValue = value;
            mUserPoints = userPoints;
            mDealID = dealID;

            mTotalPoints = totalPoints;
            mTotalClips = totalClips;
            mLevel = level;
            mSwipesCompletedPercent = swipesCompletedPercent;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Commits pending cache writes before the tracker runs.
            CacheManager.commitCache();
            mRoundTracker.trackUserRound(mRoundType, mVote, mPlayed, mRoundNumber, mOfferType, mValue, mUserPoints, mDealID,
                                        mTotalPoints, mTotalClips, mLevel, mSwipesCompletedPercent);

            return null;
        }
    }
}
