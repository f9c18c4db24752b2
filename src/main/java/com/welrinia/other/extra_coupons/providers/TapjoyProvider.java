/*
 * Schedules special rounds on a grid of swipe counts 58 apart, at 48, 106, 164 and so on. The slot
 * search matches the referral rounds: the first slot at or after the current count, after the last
 * request, and under 40 swipes ahead. A round is built only when the cached
 * POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET is not -1, and each built round raises a cached round
 * counter.
 */
package com.welrinia.other.extra_coupons.providers;

import android.content.Context;

import com.welrinia.R;
import com.welrinia.networking.model.TapjoyOfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

public class TapjoyProvider extends CommonProvider {


    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity pActivity, int pSwipesCount) {
        // Example: 100 swipes gives 58 - 10 = 48, which is below 100, so the loop moves to 106;
        // that is under 140 and is returned.
        int nextCouponSwipesCount = ((pSwipesCount / 58) * 58) - 10;

        ExtraCouponsManager.CouponInsertionRequest couponInsertionRequest = null;
        while (nextCouponSwipesCount < pSwipesCount + 40) {
            if (nextCouponSwipesCount < pSwipesCount ||
                    (mLastCouponInsertionRequest != null && nextCouponSwipesCount <= mLastCouponInsertionRequest.afterVotes)) {
                nextCouponSwipesCount += 58;
            } else {
                TapjoyOfferModel tapjoyOfferModel = getNewTapjoyRound(pActivity, nextCouponSwipesCount);
                if (tapjoyOfferModel != null) {
                    couponInsertionRequest = new ExtraCouponsManager.CouponInsertionRequest();
                    couponInsertionRequest.afterVotes = nextCouponSwipesCount;
                    couponInsertionRequest.offerModel = tapjoyOfferModel;
                    mLastCouponInsertionRequest = couponInsertionRequest;
                    return couponInsertionRequest;
                }
                break;
            }
        }

        return couponInsertionRequest;
    }

    public TapjoyOfferModel getNewTapjoyRound(Context pContext, int pVotesToReach) {
        if (CacheManager.getInt("POINTS_MANAGER_KEY_TAPJOY_POINT_OFFSET").intValue() == -1) {
            return null;
        }

        TapjoyOfferModel tapjoyOfferModel = new TapjoyOfferModel();

        // The counter is raised before it is read, so the round number is the stored value plus
        // one, and the count advances only when a round is actually built.
        CacheManager.increaseInt("POINTS_MANAGER_KEY_SPECIAL_ROUND_NUMBER", 1);
        tapjoyOfferModel.tapjoyRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_SPECIAL_ROUND_NUMBER");

        tapjoyOfferModel.text1 = pContext.getResources().getString(R.string.special_round_header);
        tapjoyOfferModel.text2 = pContext.getResources().getString(R.string.special_round_description);

        tapjoyOfferModel.text2 = tapjoyOfferModel.text2.replace("%s", Utils.formatNumber(pVotesToReach));

        return tapjoyOfferModel;

    }


}
