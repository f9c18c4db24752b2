/*
 * Offers "free points" cards, which describe a points multiplier and the swipes left, as extra
 * items in the vote feed. getNextCouponInsertionRequest picks the next free position and asks
 * getNewFreePoints for a model, and a non-null model is recorded as the last request.
 */
package com.welrinia.other.extra_coupons.providers;

import com.welrinia.R;
import com.welrinia.networking.model.FreePointsModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.PointsManager;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.welrinia.ui.fragments.ClipOrSkipFragment;

public class FreePointsProvider extends CommonProvider
{
    /**
     * Returns a model only when PointsManager says to activate free points and multipliers are
     * enabled. Otherwise it returns null.
     */
    public FreePointsModel getNewFreePoints(final MainActivity activity)
    {
        PointsManager pointsManager = activity.getPointsManager();

        // When multipliers are disabled, the cached free-points count is reset to 0 on every call.
        if (!ClipOrSkipFragment.mMultipliersEnabled)
        {
            CacheManager.putInt("POINTS_MANAGER_KEY_FREE_POINTS_COUNT", 0, true);
        }

        FreePointsModel freePointsModel = null;

        if (pointsManager.shouldActivateFreePoints() && ClipOrSkipFragment.mMultipliersEnabled)
        {
            int pointsMultiplier = pointsManager.getPointsMultiplierAfterActivation();
            int swipesAvailable = pointsManager.getSwipesLeftAfterActivation();

            freePointsModel = new FreePointsModel();
            freePointsModel.multiplier = pointsMultiplier;
            freePointsModel.swipesLeftAfterActivation = swipesAvailable;

            freePointsModel.text1 = "";
            freePointsModel.text2 = activity.getResources().getString(R.string.free_points_description);
            // The description placeholders are filled in, so a multiplier of 3 and 12 swipes turn
            // @1 into "x3" and @2 into "12".
            freePointsModel.text2 = freePointsModel.text2.replace("@1", "x" + pointsMultiplier);
            freePointsModel.text2 = freePointsModel.text2.replace("@2", "" + swipesAvailable);
        }

        return freePointsModel;
    }

    /**
     * Returns one insertion request for free points, or null if no position qualifies or no model
     * is available.
     */
    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int votesPassed)
    {
        // Candidate slots lie every 10 votes, shifted back by 5
        int firstInsertionAt = (int) (votesPassed / 10) * 10;
        // Example with votesPassed = 23: firstInsertionAt is 20, and i runs 15, 25, 35, 45 and 55
        // while staying below 63. Slot 25 is the first that is at or after the current vote and
        // past the last request's afterVotes.
        for (int i = firstInsertionAt - 5; i < votesPassed + 40; i += 10)
        {
            if (i >= votesPassed && (mLastCouponInsertionRequest == null || i > mLastCouponInsertionRequest.afterVotes))
            {
                OfferModel offerModel = getNewFreePoints(mainActivity);
                if (offerModel != null)
                {
                    ExtraCouponsManager.CouponInsertionRequest newRequest = new ExtraCouponsManager.CouponInsertionRequest();
                    newRequest.afterVotes = i;
                    newRequest.offerModel = offerModel;
                    mLastCouponInsertionRequest = newRequest;
                    return newRequest;
                }

                // Only the first qualifying slot is tried. If no model is produced, no later slot
                // is attempted on this call.
                break;
            }
        }

        return null;
    }
}
