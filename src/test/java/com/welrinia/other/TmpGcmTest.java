package com.welrinia.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TmpGcmTest {
    @Test
    public void t() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.registerReceiver(new com.welrinia.networking.GcmBroadcastReceiver(), new IntentFilter("x.RECEIVE"));
        app.sendOrderedBroadcast(new Intent("x.RECEIVE").putExtra("message", "m"), null);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals("com.welrinia.networking.GcmIntentService", started.getComponent().getClassName());
    }
}
