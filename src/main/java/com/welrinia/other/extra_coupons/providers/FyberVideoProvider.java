/*
 * Builds AdColony video rounds on demand: getNewFyberVideoRound returns a model only when the
 * zone's ad reports ready, numbering it with a round counter in CacheManager.
 */
package com.welrinia.other.extra_coupons.providers;

import android.content.Context;
import android.content.Intent;

import com.welrinia.R;
import com.welrinia.networking.model.FyberVideoModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.jirbo.adcolony.AdColonyVideoAd;

/**
 * Builds AdColony video rounds; automatic insertion is currently disabled
 */

public class FyberVideoProvider extends CommonProvider {

    public Intent mFyberVideoIntent;

    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int currentVoteCount) {

        // Returning null means this provider never asks for a slot itself.
        return null;
    }

    public FyberVideoModel getNewFyberVideoRound(Context context, int votesReached) {
        FyberVideoModel newModel = null;
        AdColonyVideoAd ad = new AdColonyVideoAd("YOUR_ADCOLONY_ZONE_ID");
        // When the ad isn't ready, the method returns null and no round number is consumed.
        if (ad.isReady()) {
            newModel = new FyberVideoModel();
            CacheManager.increaseInt("POINTS_MANAGER_KEY_FYBER_VIDEO_ROUND_NUMBER", 1);
            newModel.roundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_VIDEO_ROUND_NUMBER");

            newModel.text1 = context.getResources().getString(R.string.fyber_video_round_header);
            newModel.text2 = context.getResources().getString(R.string.fyber_video_round_description);
            newModel.text2 = newModel.text2.replace("%s", Utils.formatNumber(votesReached));

            newModel.mAd = ad;
        }
        return newModel;
    }

}
