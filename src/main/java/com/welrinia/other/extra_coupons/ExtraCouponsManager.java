/*
 * Plans and places extra coupon rows into a list of offers shown to the user. On each insertion
 * call, a fixed, static set of providers is asked for its next planned coupon, and each coupon is
 * tied to a vote count. The requests wait in a shared static queue, are sorted by that count, and
 * are placed once the list is long enough to reach them. Static getters also hand out single
 * models from the Fyber, Tapjoy, MoPub and Facebook providers directly. All provider state and the
 * queue live in static fields, so they persist across instances for the life of the process.
 */
package com.welrinia.other.extra_coupons;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.welrinia.networking.model.FacebookNativeAdModel;
import com.welrinia.networking.model.FreePointsModel;
import com.welrinia.networking.model.FyberInterstitialModel;
import com.welrinia.networking.model.FyberOfferWallModel;
import com.welrinia.networking.model.FyberVideoModel;
import com.welrinia.networking.model.MopubOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.networking.model.TapjoyOfferModel;
import com.welrinia.other.extra_coupons.providers.BonusProvider;
import com.welrinia.other.extra_coupons.providers.CommonProvider;
import com.welrinia.other.extra_coupons.providers.FacebookProvider;
import com.welrinia.other.extra_coupons.providers.FyberInterstitialProvider;
import com.welrinia.other.extra_coupons.providers.FyberOfferWallProvider;
import com.welrinia.other.extra_coupons.providers.FyberVideoProvider;
import com.welrinia.other.extra_coupons.providers.GameCliffJumpProvider;
import com.welrinia.other.extra_coupons.providers.GameSkyJumpProvider;
import com.welrinia.other.extra_coupons.providers.GameWaterHopProvider;
import com.welrinia.other.extra_coupons.providers.MopubProvider;
import com.welrinia.other.extra_coupons.providers.NegativeProvider;
import com.welrinia.other.extra_coupons.providers.TapjoyProvider;
import com.welrinia.ui.MainActivity;
import com.mopub.nativeads.NativeResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

/**
 * Provides interface to get extra coupons, not being offers
 */
public class ExtraCouponsManager {

    private static final boolean SPECIAL_COUPONS_ENABLED = true;

    /**
     * Providers are created once when the class loads and are shared by every caller, and each
     * keeps its own planning state between calls.
     */
    private static FacebookProvider mFacebookProvider = new FacebookProvider();
    private static MopubProvider mMopubProvider = new MopubProvider();
    private static BonusProvider mBonusProvider;
    private static NegativeProvider mNegativeProvider = new NegativeProvider();

    private static GameCliffJumpProvider mGameCliffJumpProvider = new GameCliffJumpProvider();
    private static GameSkyJumpProvider mGameSkyJumpProvider = new GameSkyJumpProvider();
    private static GameWaterHopProvider mGameWaterHopProvider = new GameWaterHopProvider();

    private static FyberInterstitialProvider mFyberInterstitialProvider = new FyberInterstitialProvider();
    private static FyberVideoProvider mFyberVideoProvider = new FyberVideoProvider();
    private static FyberOfferWallProvider mFyberOfferWallProvider = new FyberOfferWallProvider();

    private static TapjoyProvider mTapjoyProvider = new TapjoyProvider();

    // providers List
    private static ArrayList<CouponInsertionRequest> mInsertionRequests = new ArrayList<>();
    /**
     * Only the providers added below are polled by insertExtraCoupons. List order matters: when
     * two requests share the same afterVotes, the stable Collections.sort keeps them in the order
     * their providers appear here.
     */
    private static ArrayList<CommonProvider> mCouponProviders = new ArrayList<>();
    static {
        mCouponProviders.add(mFacebookProvider);
        mCouponProviders.add(mMopubProvider);
        mCouponProviders.add(mNegativeProvider);
        mCouponProviders.add(mGameCliffJumpProvider);
        mCouponProviders.add(mGameSkyJumpProvider);
        mCouponProviders.add(mGameWaterHopProvider);
    }

    private Activity mContext;
    private Handler mHandler;

    /**
     * Only stores the activity; every other member is static and does not use this instance.
     */
    public ExtraCouponsManager(Activity context) {
        mContext = context;
    }

    public static void refreshFyberInterstitial(Activity activity) {
        mFyberInterstitialProvider.loadFyberIntent(activity);
    }
    public static FyberOfferWallModel getFyberOfferWallModel(Context context) {
        return mFyberOfferWallProvider.getNewFyberOfferWallRound(context, 0);
    }

    public static FyberVideoModel getFyberVideoModel(Context context) {
        return mFyberVideoProvider.getNewFyberVideoRound(context, 0);
    }

    public static FyberInterstitialModel getFyberInterstitialModel(MainActivity mainActivity) {
        return mFyberInterstitialProvider.getNewFyberInterstitialRound(mainActivity, 0);
    }

    public static TapjoyOfferModel getTapjoyModel(Context context) {
        return mTapjoyProvider.getNewTapjoyRound(context, 0);
    }

    public static MopubOfferModel getMopubNativeAd(boolean topNativeAd, boolean useRequestManager) {
        return mMopubProvider.getMopubNativeAd(topNativeAd, useRequestManager);
    }

    public static FacebookNativeAdModel getFacebookNativeAd(boolean topNativeAd, boolean isClipOrSkipScreen, boolean offerScreen, boolean favoritesScreen,
                                                            boolean useRequestManager, boolean clipOrSkip) {
        return mFacebookProvider.getFacebookNativeAd(topNativeAd, isClipOrSkipScreen, offerScreen, favoritesScreen, useRequestManager, clipOrSkip);
    }

    public static void mopubImpressionTrackerAddView(MainActivity mainActivity, NativeResponse vr, View nativeView, MopubOfferModel mopubNativeAd) {
        mMopubProvider.mopubImpressionTrackerAddView(vr, nativeView);

        // The view is registered with the impression tracker on every call, but roundTracked
        // limits the shown-count to once per model.
        if (!mopubNativeAd.roundTracked) {
            mainActivity.getPointsManager().trackMopubAdShown();
            mopubNativeAd.roundTracked = true;
        }
    }

    /**
     * Removes free-points rows when they are not allowed, gathers one request from each polled
     * provider, then inserts every queued request whose position falls inside the current list.
     */
    public static void insertExtraCoupons(MainActivity mainActivity, ArrayList<OfferModel> dataRows, int votesReached) {
        // remove all free points coins if not allowed
        if (!mainActivity.getPointsManager().shouldActivateFreePoints()) {
            Iterator<OfferModel> iterator = dataRows.iterator();
            while (iterator.hasNext()) {
                OfferModel offerModel = iterator.next();
                if (offerModel instanceof FreePointsModel) {
                    iterator.remove();
                }
            }
        }
        // Each provider may return null when it has nothing to plan. Non-null requests join
        // whatever is still queued from earlier calls.
        for (int i = 0; i < mCouponProviders.size(); i++) {
            CouponInsertionRequest newCouponRequest = mCouponProviders.get(i).getNextCouponInsertionRequest(mainActivity, votesReached);
            if (newCouponRequest != null) {
                mInsertionRequests.add(newCouponRequest);
            }
        }

        // sort insertion requests by incremental votes required
        Collections.sort(mInsertionRequests, new Comparator<CouponInsertionRequest>() {
            @Override
            public int compare(CouponInsertionRequest lhs, CouponInsertionRequest rhs) {
                return lhs.afterVotes - rhs.afterVotes;
            }
        });

        Iterator<CouponInsertionRequest> iterator = mInsertionRequests.iterator();
        while (iterator.hasNext()) {
            CouponInsertionRequest couponInsertionRequest = iterator.next();
            // remove a free points coupon if it's limited access user
            if  (!mainActivity.getPointsManager().shouldActivateFreePoints() && couponInsertionRequest.offerModel instanceof FreePointsModel) {
                iterator.remove();
                continue;
            }

            // Turns the absolute vote count into a row index, e.g. votesReached 100 and afterVotes
            // 110 gives index 10. The index ignores rows inserted earlier in this same loop.
            int absoluteRequiredPosition = couponInsertionRequest.afterVotes - votesReached;

            // Requests beyond the end of the list stay queued for a later call with more rows;
            // every other request leaves the queue below, whether placed or not.
            if (absoluteRequiredPosition <= dataRows.size()) {
                if (absoluteRequiredPosition == dataRows.size()) {
                    // insert only at last position
                    Log.d("haha", "inserting: " + couponInsertionRequest.offerModel.toString());
                    dataRows.add(absoluteRequiredPosition, couponInsertionRequest.offerModel);
                } else if (absoluteRequiredPosition >= 4) {
                    // additionally insert only if single require is >= 4 slots away
                    Log.d("haha", "inserting: " + couponInsertionRequest.offerModel.toString());
                    dataRows.add(absoluteRequiredPosition, couponInsertionRequest.offerModel);
                }
                // Positions below 4 that are not the end are dropped here without insertion,
                // including negative ones where afterVotes is already behind votesReached; e.g.
                // afterVotes 102 with votesReached 100 gives 2 and is discarded.
                iterator.remove();
            }
        }

    }

    /**
     * Pairs a coupon model with the absolute vote count after which it should appear; the manager
     * turns afterVotes into a list index by subtracting votesReached.
     */
    public static class CouponInsertionRequest {
        public int afterVotes;
        public OfferModel offerModel;
    }

}
