package com.welrinia.other.billing_utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.InAppBilling;
import com.welrinia.R;
import com.welrinia.other.CacheManager;
import com.welrinia.ui.CouponApplication;
import com.welrinia.ui.MainActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Buys the smallest pack (1,000 points) on the buy-points screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CouponApplication.class)
public class BuyPointsTest {

    /** A billing service that lets every purchase go through. */
    static class PaidService extends InAppBilling.UnpaidService {
        @Override
        public Bundle buy(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle reply = new Bundle();
            reply.putInt("RESPONSE_CODE", 0);
            reply.putString("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-1\"}");
            return reply;
        }
    }

    @After
    public void tearDown() {
        InAppBilling.setService(null);
    }

    private int buySaverPack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        int before = CacheManager.getInt("POINTS_MANAGER_KEY_PURCHASED_POINTS");
        activity.switchToExtremeCouponerFragment();
        idle();
        activity.findViewById(R.id.saver_button).performClick();
        idle();
        return CacheManager.getInt("POINTS_MANAGER_KEY_PURCHASED_POINTS") - before;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    @Test
    public void unpaidStandInBuysNothing() {
        assertEquals(0, buySaverPack());
    }

    @Test
    public void paidServiceAddsThePacksPoints() {
        InAppBilling.setService(new PaidService());
        assertEquals(1000, buySaverPack());
    }
}
