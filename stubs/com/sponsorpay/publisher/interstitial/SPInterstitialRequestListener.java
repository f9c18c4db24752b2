// Stand-in for the SponsorPay (Fyber) SPInterstitialRequestListener.
package com.sponsorpay.publisher.interstitial;

import android.content.Intent;

public interface SPInterstitialRequestListener {
    void onSPInterstitialAdAvailable(Intent intent);

    void onSPInterstitialAdNotAvailable();

    void onSPInterstitialAdError(String errorMessage);
}
