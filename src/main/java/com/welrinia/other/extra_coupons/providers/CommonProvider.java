/*
 * Base for coupon providers: each returns its next insertion request or null per call, and may
 * remember the last one returned in mLastCouponInsertionRequest.
 */
package com.welrinia.other.extra_coupons.providers;

import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

public abstract class CommonProvider {
    protected static final int FUTURE_COUPONS_COUNT = 40;
    protected ExtraCouponsManager.CouponInsertionRequest mLastCouponInsertionRequest;

    public abstract ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int votesReached);
}
