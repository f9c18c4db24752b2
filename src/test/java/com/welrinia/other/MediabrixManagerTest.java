package com.welrinia.other;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MediabrixManagerTest {

    @Test
    public void rewardAdShowsOnlyOnceRequested() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediabrixManager manager = MediabrixManager.getMediabrixManager();
        manager.initialize(activity);
        manager.resume(activity);

        manager.showMediaBrixRewardAd(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        manager.requestMediaBrixRewardAd(activity);
        shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.SECONDS);
        manager.showMediaBrixRewardAd(activity);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());

        // used up: the next show needs a new request
        ShadowAlertDialog.reset();
        manager.showMediaBrixRewardAd(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        manager.destroy(activity);
    }
}
