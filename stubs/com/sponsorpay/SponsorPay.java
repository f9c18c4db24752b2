// Stand-in for the SponsorPay (Fyber) SDK start call: nothing to start.
package com.sponsorpay;

import android.app.Activity;

public class SponsorPay {

    public static void start(String appId, String userId, String securityToken, Activity activity) {
    }
}
