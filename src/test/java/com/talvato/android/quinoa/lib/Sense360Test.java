package com.talvato.android.quinoa.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;

import com.talvato.android.quinoa.lib.algorithms.ImpromptuNotificationIntentReceiver;
import com.talvato.android.quinoa.lib.configuration.ConfigSettingsLoader;
import com.talvato.android.quinoa.lib.dataRecorder.EventDataRecorderAsync;
import com.talvato.android.quinoa.lib.dataRecorder.uploader.UploadEventService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * The library's jobs in the order a device meets them. One test, because the library keeps its
 * coordinator and uploader in statics that outlive each test's Application.
 */
@RunWith(RobolectricTestRunner.class)
public class Sense360Test {

    @Test
    public void startCollectNotifyUploadAndStop() throws Exception {
        Backend backend = Backend.start(0);
        System.setProperty("backend.url", backend.url());
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // Start: the collector downloads the config, starts its location components, posts the
        // configured notification.
        Sense360.start(app);
        Intent collector = shadowOf(app).getNextStartedService();
        ServiceController<CollectorService> service = Robolectric.buildService(CollectorService.class, collector).create().startCommand(0, 1);
        waitFor(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // A location fix, and a tap on the notification's "yes".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.748);
        fix.setLongitude(-73.985);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        PendingIntent answer = PendingIntent.getBroadcast(app, 0, new Intent(app, ImpromptuNotificationIntentReceiver.class)
                .setAction("welcome-1:yes"), PendingIntent.FLAG_NO_CREATE);
        // The system hands the tapped button's intent to the receiver.
        new ImpromptuNotificationIntentReceiver().onReceive(app, shadowOf(answer).getSavedIntent());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // Battery low stops the collector; its logs are zipped, then the upload alarm sends them.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        ShadowLooper.idleMainLooper();
        assertEquals(collector.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        File data = new File(Environment.getExternalStorageDirectory(), ConfigSettingsLoader.DATA_DIR);
        waitFor(() -> new File(data, "events").list((dir, name) -> name.endsWith(".log")).length
                + new File(data, "algorithm_events").list((dir, name) -> name.endsWith(".log")).length == 0);
        // Every event is written and the flush is done: nothing is left pending.
        assertEquals(0, ((EventDataRecorderAsync) QuinoaCoordinator.getInstance(app).getEventRecorder()).size());
        Robolectric.buildIntentService(UploadEventService.class).create().get().onHandleIntent(new Intent());
        String events = new Scanner(new URL(backend.url() + "/android_event?user_id=device-42").openStream()).useDelimiter("\\A").next();
        assertTrue(events, events.contains("\"event_type\":6,") && events.contains("\"user_id\":\"device-42\""));
        assertTrue(events, events.contains("{\"answerId\":\"yes\",\"notificationId\":\"welcome-1\"}"));

        // Stop: the user id goes, the collector stops.
        Sense360.stop(app);
        assertEquals(collector.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        assertFalse(new UserDataManager(new QuinoaContext(app)).hasUserId());
        backend.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }
}
