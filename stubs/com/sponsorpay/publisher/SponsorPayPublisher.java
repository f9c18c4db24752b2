// Stand-in for the SponsorPay (Fyber) SponsorPayPublisher: the offer wall and interstitial are plain intents that
// do nothing, an interstitial is available at once, and the currency server answers a delta of 0 coins.
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.currency.SPCurrencyServerSuccesfulResponse;
import com.sponsorpay.publisher.interstitial.SPInterstitialRequestListener;

public class SponsorPayPublisher {

    public static Intent getIntentForOfferWallActivity(Context context, boolean shouldStayOpen) {
        return new Intent();
    }

    public static void getIntentForInterstitialActivity(Activity activity, SPInterstitialRequestListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSPInterstitialAdAvailable(new Intent()));
    }

    public static void displayNotificationForSuccessfullCoinRequest(boolean display) {
    }

    public static void requestNewCoins(Context context, SPCurrencyServerListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onSPCurrencyDeltaReceived(new SPCurrencyServerSuccesfulResponse(0)));
    }
}
