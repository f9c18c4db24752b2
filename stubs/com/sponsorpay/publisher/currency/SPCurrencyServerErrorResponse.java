// Stand-in for the SponsorPay (Fyber) SPCurrencyServerErrorResponse (the stand-in never fails).
package com.sponsorpay.publisher.currency;

public class SPCurrencyServerErrorResponse {
}
