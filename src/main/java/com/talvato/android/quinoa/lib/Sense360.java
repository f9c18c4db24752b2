package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.common.base.Strings;

/**
 * Static class that can be used to start the Sense 360 service
 *
 */
public class Sense360 {

    private static final String QUINOA_PACKAGE = "com.talvato.android.quinoa";

    private static final Tracer TRACER = new Tracer("Sense360");

    /**
     * Holds the last context passed to start.
     */
    static Context sContext;

    /*
     * Broadcast receiver registered for battery low / battery okay changes
     */
    private static BatteryStatusReceiver sBatteryStatusReceiver;
    private static final Object sBatteryStatusReceiverSync = new Object();

    /**
     * Start the Sense360 service
     *
     * @param context
     */
    public static void start(Context context) {
        try {
            TRACER.trace("Starting...");
            sContext = context;
            QuinoaContext quinoaContext = new QuinoaContext(context);
            UserDataManager userDataManager = new UserDataManager(quinoaContext);

            String userId = userDataManager.getUserId();
            // Startup is skipped only when the host app is the Quinoa package itself and has no
            // stored user id.
            if (shouldStart(quinoaContext.getAppId(), userId)) {
                startService(quinoaContext, userId);
                // The battery receiver is registered only when the service is actually started.
                registerBatteryStatusReceiver(context.getApplicationContext());
            } else {
                TRACER.trace("Not starting since app is Quinoa and no email");
            }
        } catch (Exception e) {
            // Errors are ignored so the host app does not crash
        }
    }

    /**
     * Stop the Sense360 service
     *
     * @param context
     */
    public static void stop(Context context) {
        try {
            QuinoaContext quinoaContext = new QuinoaContext(context);
            UserDataManager userDataManager = new UserDataManager(quinoaContext);
            DeviceServices deviceServices = new DeviceServices(quinoaContext);
            BatteryStatusChecker batteryStatusChecker = new BatteryStatusChecker();
            ServiceController serviceController = new ServiceController(quinoaContext, userDataManager, deviceServices, batteryStatusChecker);

            // This also removes the stored user id, so a later start finds none in storage.
            serviceController.disableCollectorService();
            // Unregistering uses the application context, which the receiver was registered on in start.
            unregisterBatteryStatusReceiver(context.getApplicationContext());
        } catch (Exception e) {
            // Errors are ignored so the host app does not crash
        }
    }

    /**
     * Decides whether the service may be started for the given app
     *
     * @param packageName
     * @param userId
     * @return
     */
    private static boolean shouldStart(String packageName, String userId) {
        boolean shouldStart = true;
        // If the app is ourselves, we only start if we have a user id
        if (packageName.equals(QUINOA_PACKAGE) && Strings.isNullOrEmpty(userId)) {
            shouldStart = false;
        }
        return shouldStart;
    }

    private static void startService(QuinoaContext quinoaContext, String userId) {
        UserDataManager userDataManager = new UserDataManager(quinoaContext);
        DeviceServices deviceServices = new DeviceServices(quinoaContext);
        BatteryStatusChecker batteryStatusChecker = new BatteryStatusChecker();
        ServiceController serviceController = new ServiceController(quinoaContext, userDataManager, deviceServices, batteryStatusChecker);

        // With no stored user id, the device's Sense id is used in its place. If that is empty
        // too, the collector is not enabled.
        if (Strings.isNullOrEmpty(userId)) {
            userId = new DeviceServices(quinoaContext).getSenseId();
        }
        if (!Strings.isNullOrEmpty(userId)) {
            serviceController.enableCollectorService(userId);
        }
    }

    private static void registerBatteryStatusReceiver(Context context) {
        synchronized (sBatteryStatusReceiverSync) {
            // At most one receiver is registered per process, however often start is called.
            if (sBatteryStatusReceiver == null) {
                sBatteryStatusReceiver = new BatteryStatusReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
                intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
                context.registerReceiver(sBatteryStatusReceiver, intentFilter);
            }
        }
    }

    private static void unregisterBatteryStatusReceiver(Context context) {
        synchronized (sBatteryStatusReceiverSync) {
            if (sBatteryStatusReceiver != null) {
                context.unregisterReceiver(sBatteryStatusReceiver);
                // Cleared so that a later start can register again.
                sBatteryStatusReceiver = null;
            }
        }
    }

}
