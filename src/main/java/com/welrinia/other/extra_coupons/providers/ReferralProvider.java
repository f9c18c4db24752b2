/*
 * Offers a refer-friends card on a fixed grid of swipe counts 20 apart, at 13, 33, 53 and so on.
 * Each call picks the first grid slot that is at or after the current count and after the last
 * scheduled request. It looks no more than 40 swipes ahead.
 */
package com.welrinia.other.extra_coupons.providers;

import android.content.Context;

import com.welrinia.R;
import com.welrinia.networking.model.ReferralModel;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

public class ReferralProvider extends CommonProvider {


    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity pActivity, int pSwipesCount) {
        // Starts from the slot just below the current block of 20, so 45 swipes gives 40 - 7 = 33.
        int nextCouponSwipesCount = ((pSwipesCount / 20) * 20) - 7;

        ExtraCouponsManager.CouponInsertionRequest couponInsertionRequest = null;
        // Example: with 45 swipes and the last request at 53, slots 33 and 53 are skipped, and 73
        // is under 85 and is returned.
        while (nextCouponSwipesCount < pSwipesCount + 40) {
            if (nextCouponSwipesCount < pSwipesCount ||
                    (mLastCouponInsertionRequest != null && nextCouponSwipesCount <= mLastCouponInsertionRequest.afterVotes)) {
                nextCouponSwipesCount += 20;
            } else {
                ReferralModel referralModel = getReferralModel(pActivity, nextCouponSwipesCount);
                if (referralModel != null) {
                    couponInsertionRequest = new ExtraCouponsManager.CouponInsertionRequest();
                    couponInsertionRequest.afterVotes = nextCouponSwipesCount;
                    couponInsertionRequest.offerModel = referralModel;
                    mLastCouponInsertionRequest = couponInsertionRequest;
                    return couponInsertionRequest;
                }
                // When no model is built, the loop ends and null is returned.
                break;
            }
        }

        return couponInsertionRequest;
    }

    private ReferralModel getReferralModel(Context pContext, int pVotesToReach) {
        ReferralModel referralModel = new ReferralModel();

        referralModel.text1 = pContext.getResources().getString(R.string.refer_friends_round_header);
        referralModel.text2 = pContext.getResources().getString(R.string.refer_friends_round_description);

        return referralModel;
    }



}
