// Stand-in for the SponsorPay (Fyber) SPCurrencyServerSuccesfulResponse: the coins earned since the last request.
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerSuccesfulResponse {

    private final double mDeltaOfCoins;

    public SPCurrencyServerSuccesfulResponse(double deltaOfCoins) {
        mDeltaOfCoins = deltaOfCoins;
    }

    public double getDeltaOfCoins() {
        return mDeltaOfCoins;
    }
}
