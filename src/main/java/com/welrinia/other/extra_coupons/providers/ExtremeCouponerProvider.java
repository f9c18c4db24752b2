/*
 * Provider that never plans a coupon: every call returns null, so it adds nothing to the manager's
 * queue.
 */
package com.welrinia.other.extra_coupons.providers;

import com.welrinia.other.extra_coupons.ExtraCouponsManager;
import com.welrinia.ui.MainActivity;

public class ExtremeCouponerProvider extends CommonProvider {
    @Override
    public ExtraCouponsManager.CouponInsertionRequest getNextCouponInsertionRequest(MainActivity mainActivity, int votesReached) {
        return null;
    }
}
