/*
 * Schedules the water hop game at votes 90k-75 (15, 105, 195, ...), the earliest of the three game
 * slots in each 90-vote block. Slots are searched from the current vote count up to 39 votes
 * ahead, skipping anything at or before the last returned slot. The model depends on limited
 * access mode and the shared game cooldown.
 */
package com.welrinia.other.extra_coupons.providers;

import com.welrinia.R;
import com.welrinia.networking.model.GameWaterHopModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

public class GameWaterHopProvider extends CommonProvider {

    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int currentVoteCount) {

        // generally every 90 votes, offset from the other games

        int voteCount = (currentVoteCount/90)*90 - 15 - 30 - 30;

        // For currentVoteCount 0 the start is -75, then 15, giving the first game after 15 votes.
        // For 100 the walk goes 15, 105 and returns 105.
        while (true) {

            if (voteCount >= (currentVoteCount + 40)) { // we shouldn't check so far ahead
                return null;
            }

            if (voteCount < currentVoteCount || mLastCouponInsertionRequest != null && voteCount <= mLastCouponInsertionRequest.afterVotes) {
                voteCount = voteCount + 90;
                continue;
            }

            OfferModel gameWaterHopModel = getNewGameWaterHopModel(mainActivity, voteCount);
            if (gameWaterHopModel != null) {
                ExtraCouponsManager.CouponInsertionRequest request = new ExtraCouponsManager.CouponInsertionRequest();
                request.afterVotes = voteCount;
                request.offerModel = gameWaterHopModel;

                mLastCouponInsertionRequest = request;
                return request;
            }
            break;
        }

        return null;
    }

    public GameWaterHopModel getNewGameWaterHopModel(MainActivity mainActivity, int votesReached) {
        GameWaterHopModel newModel = null;
        // No round counter is used here; only the description gets the formatted vote count.
        if (!mainActivity.getPointsManager().isLimitedAccessMode() && (CacheManager.minutesUntilNextGamePlay() <= 0)) {
            newModel = new GameWaterHopModel();

            newModel.text1 = "";
            newModel.text2 = mainActivity.getResources().getString(R.string.water_hop_game_description);
            newModel.text2 = newModel.text2.replace("%s", Utils.formatNumber(votesReached));
        }

        return newModel;
    }

}
