/*
 * Inserts a MobFox native ad view at votes 11k-7 (4, 15, 26, ...), searched from 4 to 39 votes
 * ahead and past the last returned slot. It only hands out a view already held in
 * mMobFoxNativeAdView; each view is given to one model and then cleared.
 */
package com.welrinia.other.extra_coupons.providers;

import android.content.Context;
import android.view.View;

import com.welrinia.networking.model.MobFoxAdOfferModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

/**
 * Calculates when to insert a MobFox native ad
 */

public class MobfoxProvider extends CommonProvider {

    public static final String MOBFOX_PUBLISHER_ID = "YOUR_MOBFOX_PUBLISHER_ID";

    /**
     * Set from the first MainActivity passed to getNextCouponInsertionRequest.
     */
    public Context context;

    public View mMobFoxNativeAdView;

    public boolean canRequest = true;

    public boolean initialized;

    /**
     * Returns null when no view is held. Reads the round number without incrementing it, unlike
     * the Fyber providers.
     */
    public MobFoxAdOfferModel getMobFoxNativeAd(int votesReached) {

        MobFoxAdOfferModel newModel = null;

        if (mMobFoxNativeAdView != null) {
            newModel = new MobFoxAdOfferModel();
            newModel.adView = mMobFoxNativeAdView;
            newModel.roundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_MOBFOX_NATIVE_AD_ROUND_NUMBER");

            // Cleared so the same view isn't attached to two rounds.
            mMobFoxNativeAdView = null;
        }

        return newModel;
    }

    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int currentVoteCount) {

        if (!initialized) {
            context = mainActivity;

            initialized = true;
        }

        // generally display every 11 votes
        int voteCount = (currentVoteCount/11)*11 - 7;

        // E.g. currentVoteCount 20 starts at 15, which is below 24, so 26 is chosen if a view is
        // available.
        while (true) {

            if (voteCount >= (currentVoteCount + 40)) { // we shouldn't check so far ahead
                return null;
            }

            if (voteCount < (currentVoteCount + 4) || mLastCouponInsertionRequest != null && voteCount <= mLastCouponInsertionRequest.afterVotes) {
                voteCount = voteCount + 11;
                continue;
            }

            OfferModel mobfoxNativeAdModel = getMobFoxNativeAd(voteCount);

            if (mobfoxNativeAdModel != null) {
                ExtraCouponsManager.CouponInsertionRequest request = new ExtraCouponsManager.CouponInsertionRequest();
                request.afterVotes = voteCount;
                request.offerModel = mobfoxNativeAdModel;

                mLastCouponInsertionRequest = request;
                return request;
            }
            break;
        }

        return null;
    }
}
