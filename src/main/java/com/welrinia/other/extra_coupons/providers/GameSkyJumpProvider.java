/*
 * Schedules the sky jump game at votes 90k-45 (45, 135, 225, ...), 30 votes before the cliff jump
 * slot in each 90-vote block, within the window [currentVoteCount, currentVoteCount+40). It yields
 * a model only outside limited access mode and once CacheManager reports no minutes left until the
 * next game play.
 */
package com.welrinia.other.extra_coupons.providers;

import com.welrinia.R;
import com.welrinia.networking.model.GameSkyJumpModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

public class GameSkyJumpProvider extends CommonProvider {

    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int currentVoteCount) {

        // generally every 90 votes, offset from the other games

        int voteCount = (currentVoteCount/90)*90 - 15 - 30;

        // E.g. currentVoteCount 100 starts at 45 and steps to 135, which lies inside [100, 140)
        // and becomes the request if the game is available.
        while (true) {

            if (voteCount >= (currentVoteCount + 40)) { // we shouldn't check so far ahead
                return null;
            }

            if (voteCount < currentVoteCount || mLastCouponInsertionRequest != null && voteCount <= mLastCouponInsertionRequest.afterVotes) {
                voteCount = voteCount + 90;
                continue;
            }

            OfferModel gameSkyJumpModel = getNewGameSkyJumpModel(mainActivity, voteCount);
            if (gameSkyJumpModel != null) {
                ExtraCouponsManager.CouponInsertionRequest request = new ExtraCouponsManager.CouponInsertionRequest();
                request.afterVotes = voteCount;
                request.offerModel = gameSkyJumpModel;

                mLastCouponInsertionRequest = request;
                return request;
            }
            break;
        }

        return null;
    }

    public GameSkyJumpModel getNewGameSkyJumpModel(MainActivity mainActivity, int votesReached) {
        GameSkyJumpModel newModel = null;
        // Uses the same limited access and cooldown checks as the cliff jump and water hop
        // providers, so all three games share one cooldown.
        if (!mainActivity.getPointsManager().isLimitedAccessMode() && (CacheManager.minutesUntilNextGamePlay() <= 0)) {
            newModel = new GameSkyJumpModel();

            newModel.text1 = "";
            newModel.text2 = mainActivity.getResources().getString(R.string.sky_jump_game_description);
            newModel.text2 = newModel.text2.replace("%s", Utils.formatNumber(votesReached));
        }

        return newModel;
    }

}
