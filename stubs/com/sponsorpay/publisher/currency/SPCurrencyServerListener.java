// Stand-in for the SponsorPay (Fyber) SPCurrencyServerListener.
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerListener {
    void onSPCurrencyServerError(SPCurrencyServerErrorResponse response);

    void onSPCurrencyDeltaReceived(SPCurrencyServerSuccesfulResponse response);
}
