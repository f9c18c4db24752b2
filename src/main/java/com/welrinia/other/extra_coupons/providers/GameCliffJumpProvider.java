/*
 * Schedules the cliff jump game at votes 90k-15 (75, 165, 255, ...). Together with the sky jump
 * (90k-45) and water hop (90k-75) providers, this places one game every 30 votes: 15, 45, 75, 105,
 * and so on. A model is built only when the user is not in limited access mode and the game
 * cooldown from CacheManager has run out.
 */
package com.welrinia.other.extra_coupons.providers;

import com.welrinia.R;
import com.welrinia.networking.model.GameCliffJumpModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

public class GameCliffJumpProvider extends CommonProvider {

    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int currentVoteCount) {

        // generally every 90 votes

        int voteCount = (currentVoteCount/90)*90 - 15;

        // E.g. currentVoteCount 130 starts at 75 and moves to 165, which is below 170 and is
        // returned. With 100 the walk reaches 165 ≥ 140 and returns null.
        while (true) {

            if (voteCount >= (currentVoteCount + 40)) { // we shouldn't check so far ahead
                return null;
            }

            if (voteCount < currentVoteCount || mLastCouponInsertionRequest != null && voteCount <= mLastCouponInsertionRequest.afterVotes) {
                voteCount = voteCount + 90;
                continue;
            }

            OfferModel gameCliffJumpModel = getNewGameCliffJumpModel(mainActivity, voteCount);
            if (gameCliffJumpModel != null) {
                ExtraCouponsManager.CouponInsertionRequest request = new ExtraCouponsManager.CouponInsertionRequest();
                request.afterVotes = voteCount;
                request.offerModel = gameCliffJumpModel;

                mLastCouponInsertionRequest = request;
                return request;
            }
            break;
        }

        return null;
    }

    public GameCliffJumpModel getNewGameCliffJumpModel(MainActivity mainActivity, int votesReached) {
        GameCliffJumpModel newModel = null;
        // A cooldown of zero or less counts as expired. When either check fails, the loop breaks
        // and no request is made.
        if (!mainActivity.getPointsManager().isLimitedAccessMode() && (CacheManager.minutesUntilNextGamePlay() <= 0)) {
            newModel = new GameCliffJumpModel();

            newModel.text1 = "";
            newModel.text2 = mainActivity.getResources().getString(R.string.cliff_jump_game_description);
            newModel.text2 = newModel.text2.replace("%s", Utils.formatNumber(votesReached));
        }

        return newModel;
    }

}
