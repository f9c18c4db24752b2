/*
 * Offers a Fyber interstitial as an extra coupon round, placed at a multiple of 10 votes.
 * getNextCouponInsertionRequest picks the slot and asks getNewFyberInterstitialRound for a model.
 * A model exists only once loadFyberIntent has received an interstitial intent from the SponsorPay
 * SDK; until then each call starts a load. The canMakeRequest flag keeps at most one load in
 * flight, and the SDK callbacks store the intent and clear the flag.
 */
package com.welrinia.other.extra_coupons.providers;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.welrinia.R;
import com.welrinia.networking.model.FyberInterstitialModel;
import com.welrinia.networking.model.OfferModel;
import com.welrinia.other.CacheManager;
import com.welrinia.other.Utils;
import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;

/**
 * Calculates when to insert a Fyber interstitial offer
 */

public class FyberInterstitialProvider extends CommonProvider {

    /**
     * Set by the SDK's available callback; once set it is kept and handed to every later round.
     */
    public Intent mFyberInterstitialIntent;

    /**
     * False while a SponsorPay request is outstanding; reset by each of the three callbacks and by
     * a synchronous RuntimeException, so a new load can be started.
     */
    public boolean canMakeRequest = true;

    /**
     * Returns null and triggers a load when no intent is cached yet. Otherwise it bumps the
     * interstitial round counter in CacheManager and builds a model whose description has %s
     * replaced by the formatted vote count.
     */
    public FyberInterstitialModel getNewFyberInterstitialRound(MainActivity mainActivity, int votesReached) {

        FyberInterstitialModel newModel = null;

        if (mFyberInterstitialIntent == null) {
            Log.d("haha", "getNewFyberInterstitialRound");
            loadFyberIntent(mainActivity);
        } else {
            newModel = new FyberInterstitialModel();
            CacheManager.increaseInt("POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_ROUND_NUMBER", 1);
            newModel.roundNumber = CacheManager.getInt("POINTS_MANAGER_KEY_FYBER_INTERSTITIAL_ROUND_NUMBER");

            newModel.text1 = mainActivity.getResources().getString(R.string.fyber_interstitial_round_header);
            newModel.text2 = mainActivity.getResources().getString(R.string.fyber_interstitial_round_description);
            newModel.text2 = newModel.text2.replace("%s", Utils.formatNumber(votesReached));

            newModel.mIntent = mFyberInterstitialIntent;
        }

        return newModel;
    }

    /**
     * Does nothing while canMakeRequest is false, so repeated calls during a pending request don't
     * start new ones.
     */
    public void loadFyberIntent(final Activity activity) {
        if (canMakeRequest) {
            canMakeRequest = false;
            try {

                Log.d("haha", "load fyber intent");

                SponsorPayPublisher.getIntentForInterstitialActivity(
                    activity,
                    new SPInterstitialRequestListener() {
                        @Override
                        public void onSPInterstitialAdNotAvailable() {
                            canMakeRequest = true;
                            Log.d("haha", "onSPInterstitialAdNotAvailable");
                        }

                        @Override
                        public void onSPInterstitialAdError(String errorMessage) {
                            canMakeRequest = true;
                            Log.d("haha", "onSPInterstitialAdError");
                        }

                        @Override
                        public void onSPInterstitialAdAvailable(Intent intent) {
                            mFyberInterstitialIntent = intent;
                            canMakeRequest = true;
                            Log.d("haha", "onSPInterstitialAdAvailable");
                        }
                    }
                );
            } catch (RuntimeException e) {
                // Restores the flag when the request call itself throws, allowing a retry on the
                // next call.
                canMakeRequest = true;
            }
        }
    }

    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int currentVoteCount) {

        if (mFyberInterstitialIntent == null) {
            loadFyberIntent(mainActivity);
        }

        // generally every 10 votes

        int step = 10;

        // Rounds down to a multiple of 10; e.g. currentVoteCount 23 gives 20, which is below 27,
        // so the loop moves on to 30.
        int voteCount = (currentVoteCount/step)*step;

        while (true) {

            if (voteCount >= (currentVoteCount + 40)) { // we shouldn't check so far ahead
                return null;
            }

            // Slots are only taken from currentVoteCount+4 up to currentVoteCount+39, and only
            // after the last returned slot, so no slot is used twice.
            if (voteCount < (currentVoteCount + 4) || mLastCouponInsertionRequest != null && voteCount <= mLastCouponInsertionRequest.afterVotes) {
                voteCount = voteCount + step;
                continue;
            }

            OfferModel fyberInterstitialModel = getNewFyberInterstitialRound(mainActivity, voteCount);
            if (fyberInterstitialModel != null) {
                ExtraCouponsManager.CouponInsertionRequest request = new ExtraCouponsManager.CouponInsertionRequest();
                request.afterVotes = voteCount;
                request.offerModel = fyberInterstitialModel;

                mLastCouponInsertionRequest = request;
                return request;
            }
            // Only the first free slot is tried; if no intent is ready yet, there is no request
            // this time.
            break;
        }

        return null;
    }
}
