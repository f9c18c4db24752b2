/*
 * Plans bonus-box coupons at vote counts of the form 40k + 20 (20, 60, 100, ...), at most one slot
 * ahead of the current count, and builds each with random box values and a persisted round number.
 * The manager calls getNextCouponInsertionRequest on every insertion pass, and
 * mLastCouponInsertionRequest keeps it from planning the same slot twice.
 */
package com.welrinia.other.extra_coupons.providers;

import com.welrinia.R;
import com.welrinia.networking.model.BonusBoxesModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

import java.util.Random;

public class BonusProvider extends CommonProvider {
    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity context, int votesReached) {
        /**
         * generate next coupon to insert
         * or return null if not needed
         */

        int nextCouponPosition = (votesReached / 40) * 40 - 20;
        // Starts one slot below the current block, e.g. votesReached 100 gives 2*40-20 = 60, then
        // steps by 40 to the first slot at or after votesReached (100). It stops before
        // votesReached + 40, so only one slot in that window is ever tried.
        while (nextCouponPosition < votesReached + 40) {
            // reset next coupon position if passed
            if (nextCouponPosition < votesReached) {
                nextCouponPosition += 40;
                continue;
            }
            // reset if there is a coupon in already planned round
            if (mLastCouponInsertionRequest != null && nextCouponPosition <= mLastCouponInsertionRequest.afterVotes) {
                // Skipping slots at or before the last planned one prevents a second request for a
                // slot that is already queued.
                nextCouponPosition += 40;
                continue;
            }

            OfferModel newBonusRound = getNewBonusRound(context, nextCouponPosition);
            if (newBonusRound != null) {
                // init new coupon and return with next planned votes count
                ExtraCouponsManager.CouponInsertionRequest couponInsertionRequest = new ExtraCouponsManager.CouponInsertionRequest();
                couponInsertionRequest.afterVotes = nextCouponPosition;
                couponInsertionRequest.offerModel = newBonusRound;
                mLastCouponInsertionRequest = couponInsertionRequest;
                return couponInsertionRequest;
            } else {
                // A null round, as in limited access mode, ends the search and no request is made.
                break;
            }
        }
        // return null if we're not placing a coupon
        return null;
    }

    private BonusBoxesModel getNewBonusRound(MainActivity dashboardActivity, int votesReached) {
        if (dashboardActivity.getPointsManager().isLimitedAccessMode()) {
            // do not create bonus round
            return null;
        }

        BonusBoxesModel roundParameters = new BonusBoxesModel();

        // The persisted counter is increased before it is read, so each built round gets a new
        // number, and it advances for every planned round whether or not the manager later shows
        // it.
        CacheManager.increaseInt("POINTS_MANAGER_KEY_BONUS_ROUND_NUMBER", 1);
        roundParameters.bonusRoundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_BONUS_ROUND_NUMBER");

        roundParameters.text1 = dashboardActivity.getResources().getString(R.string.bonus_round_header);
        roundParameters.text2 = dashboardActivity.getResources().getString(R.string.bonus_round_description);
        // The votesReached parameter here holds the planned slot rather than the user's current
        // count, so the description shows the slot.
        roundParameters.text2 = roundParameters.text2.replace("%s", Utils.formatNumber(votesReached));

        // randomize box values
        Random random = new Random();
        for (int i = 0; i < roundParameters.boxValues.length; i++) {

            // nextInt(10) yields 0 to 9: 0 maps to 1 coin, 1 to 3 map to 5 coins, and 4 to 9 map
            // to 10 coins, giving chances of 10%, 30% and 60%.
            int coinValue = random.nextInt(10);

            if (coinValue <= 0) {
                coinValue = 1;
            } else if (coinValue <= 3) {
                coinValue = 5;
            } else if (coinValue <= 10) {
                coinValue = 10;
            }

            roundParameters.boxValues[i] = coinValue;
        }

        return roundParameters;
    }
}
