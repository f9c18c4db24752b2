/*
 * Schedules a Fyber offer wall round at vote counts of the form 58k-30 (28, 86, 144, ...) within
 * the next 40 votes. It builds the model from string resources and a round counter kept in
 * CacheManager.
 */
package com.welrinia.other.extra_coupons.providers;

import android.content.Context;

import com.welrinia.R;
import com.welrinia.networking.model.FyberOfferWallModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

public class FyberOfferWallProvider extends CommonProvider {

    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int currentVoteCount) {

        // generally every 58 votes (offer wall appears every 58k-30 votes)

        int voteCount = (currentVoteCount/58)*58 - 30;

        // The start 58k-30 can be negative or behind the current count. E.g. currentVoteCount 120
        // gives 86, then 144, which lies in [120, 160) and is used. With 100 the walk goes 28, 86,
        // 144 and stops because 144 ≥ 140, so a step of 58 can leave no slot in the window.
        while (true) {

            if (voteCount >= (currentVoteCount + 40)) { // we shouldn't check so far ahead
                return null;
            }

            // Unlike the interstitial and native ad providers, a slot may be as close as the
            // current vote count itself.
            if (voteCount < currentVoteCount || mLastCouponInsertionRequest != null && voteCount <= mLastCouponInsertionRequest.afterVotes) {
                voteCount = voteCount + 58;
                continue;
            }

            OfferModel fyberOfferWallModel = getNewFyberOfferWallRound(mainActivity, voteCount);
            if (fyberOfferWallModel != null) {
                ExtraCouponsManager.CouponInsertionRequest request = new ExtraCouponsManager.CouponInsertionRequest();
                request.afterVotes = voteCount;
                request.offerModel = fyberOfferWallModel;

                mLastCouponInsertionRequest = request;
                return request;
            }
            break;
        }

        return null;
    }

    /**
     * Always returns a model, so each chosen slot also increments the offer wall round counter.
     */
    public FyberOfferWallModel getNewFyberOfferWallRound(Context context, int votesReached) {
        FyberOfferWallModel newModel = new FyberOfferWallModel();
        CacheManager.increaseInt("POINTS_MANAGER_KEY_FYBER_OFFER_WALL_ROUND_NUMBER", 1);
        newModel.roundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_OFFER_WALL_ROUND_NUMBER");

        newModel.text1 = context.getResources().getString(R.string.fyber_offer_wall_round_header);
        newModel.text2 = context.getResources().getString(R.string.fyber_offer_wall_round_description);
        newModel.text2 = newModel.text2.replace("%s", Utils.formatNumber(votesReached));

        return newModel;
    }
}
