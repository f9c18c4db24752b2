/*
 * Schedules the negative round among the swipe cards. None is offered below a cached
 * mindless-swipe penalty of 10, and above that the gap before the next round shrinks as the
 * penalty grows. The gap is added to the afterVotes of the last request in the inherited
 * mLastCouponInsertionRequest field. The result is pulled forward to at least 4 swipes ahead and
 * dropped if it lands more than 40 ahead. The built model holds a localized description with a
 * random left or right direction.
 */
package com.welrinia.other.extra_coupons.providers;

import android.content.Context;

import com.welrinia.R;
import com.welrinia.networking.model.NegativeModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.ClipOrSkipFragment;

public class NegativeProvider extends CommonProvider {


    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity pActivity, int pSwipesCount) {
        ExtraCouponsManager.CouponInsertionRequest couponInsertionRequest = null;
        // Nothing is scheduled while ClipOrSkipFragment.mNegativeCoupon is 0, and the method then
        // returns null.
        if (ClipOrSkipFragment.mNegativeCoupon != 0) {
            float totalMindlessPenalty = CacheManager.getTotalMindlessSwipesPenalty();
            int nextCouponSwipesCount = -1;
            // The gap falls linearly from 50 at penalty 10 to 10 at penalty 100, truncated by the
            // cast; at penalty 55 it is 40 - 45 * 0.444 + 10 = 30.
            if (totalMindlessPenalty >= 10) {
                // The higher the penalty, the sooner the next negative round appears
                nextCouponSwipesCount = (int) (40 - (totalMindlessPenalty - 10) * (40 / (100 - 10f)) + 10);
            }

            if (nextCouponSwipesCount != -1) {
                // Limited access mode keeps the gap at 20 or more.
                if (pActivity.getPointsManager().isLimitedAccessMode() &&
                        nextCouponSwipesCount < 20) {
                    nextCouponSwipesCount = 20;
                }
                int lastSwipesCount = 0;
                if (mLastCouponInsertionRequest != null) {
                    lastSwipesCount = mLastCouponInsertionRequest.afterVotes;
                }
                int couponSwipesCount = lastSwipesCount + nextCouponSwipesCount;

                // Example: last afterVotes 100, gap 30 and 120 swipes so far give 130, which is
                // past 124 and within 160, so it is scheduled.
                if (couponSwipesCount < pSwipesCount + 4) {
                    couponSwipesCount = pSwipesCount + 4;
                }

                if (couponSwipesCount <= pSwipesCount + 40) {
                    NegativeModel negativeModel = getNewNegativeCoupon(pActivity, couponSwipesCount);
                    if (negativeModel != null) {
                        couponInsertionRequest = new ExtraCouponsManager.CouponInsertionRequest();
                        couponInsertionRequest.afterVotes = couponSwipesCount;
                        couponInsertionRequest.offerModel = negativeModel;
                        mLastCouponInsertionRequest = couponInsertionRequest;
                    }
                }
            }
        }
        return couponInsertionRequest;
    }

    private NegativeModel getNewNegativeCoupon(Context pContext, int pVotesToReach) {
        NegativeModel negativeModel = new NegativeModel();
        negativeModel.negativeModelRoundNumber = 0;
        negativeModel.text1 = "";
        negativeModel.text2 = pContext.getResources().getString(R.string.negative_round_description);
        // The direction is drawn once per round and written into the text, so the shown word
        // matches directionLeft.
        negativeModel.directionLeft = Utils.getRandom().nextBoolean();

        negativeModel.text2 = negativeModel.text2.replace("@1", "120");
        negativeModel.text2 = negativeModel.text2.replace("@2", "" + (negativeModel.directionLeft ? "left" : "right"));
        return negativeModel;
    }


}
