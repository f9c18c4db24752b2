// Stand-in for the SponsorPay (Fyber) SPInterstitialAdCloseReason, read from a closed interstitial's "AD_STATUS".
package com.sponsorpay.publisher.interstitial;

public enum SPInterstitialAdCloseReason {
    ReasonUserClickedOnAd
}
