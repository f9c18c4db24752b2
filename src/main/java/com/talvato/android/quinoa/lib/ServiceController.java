/*
 * Keeps the collector service running by starting it and scheduling a repeating wake-up alarm that
 * re-sends its start intent with a FORCE_RESTART extra. Enabling saves the user id first, then
 * sets the alarm, then starts the service; disabling removes the user id, cancels the alarm and
 * stops the service. canStartService combines three checks: a user id is stored, Google Play is
 * available, and the battery is not low.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.common.base.Strings;

/**
 * Keeps collector service running as needed
 */
public class ServiceController {
    /**
     * Four hours: 4 × 3,600,000 = 14,400,000 ms, used as both first delay and repeat interval.
     */
    static final long KEEP_ALIVE_TIMEOUT = TimeConstants.HOUR.numMs(4);

    private static final Tracer TRACER = new Tracer("ServiceController");

    private QuinoaContext mQuinoaContext;
    private UserDataManager mUserDataManager;
    private DeviceServices mDeviceServices;
    private BatteryStatusChecker mBatteryStatusChecker;

    public ServiceController(QuinoaContext quinoaContext,
                             UserDataManager userDataManager,
                             DeviceServices deviceServices,
                             BatteryStatusChecker batteryStatusChecker) {
        mQuinoaContext = quinoaContext;
        mUserDataManager = userDataManager;
        mDeviceServices = deviceServices;
        mBatteryStatusChecker = batteryStatusChecker;
    }

    /**
     * Returns true:
     * a) if we have a user id,
     * b) if google play is available
     * c) if battery status is not low
     *
     * @return
     */
    public boolean canStartService() {
        // All three checks run on every call; any single false makes the result false.
        boolean hasUserId = !Strings.isNullOrEmpty(mUserDataManager.getUserId());
        boolean googlePlayAvailable = mDeviceServices.googlePlayAvailable();
        boolean batteryOk = !mBatteryStatusChecker.isBatteryLow(mQuinoaContext);

        boolean canStart = true;
        if (!hasUserId || !googlePlayAvailable || !batteryOk) {
            canStart = false;
        }

        return canStart;
    }

    /**
     * Turns on collector and runs continuously
     *
     * @param userId
     */
    public void enableCollectorService(String userId) {
        TRACER.trace("Enabling collector service for user " + userId);
        // Saved before the service starts so a later user id lookup already finds it.
        mUserDataManager.saveUserId(userId);
        enableKeepAlive();
        mQuinoaContext.startService(mQuinoaContext.createIntent(CollectorService.class));
    }

    /**
     * Turns on keep alive
     */
    private void enableKeepAlive() {
        long currentTime = System.currentTimeMillis();

        AlarmManager am = mQuinoaContext.getAlarmManager();
        PendingIntent pendingIntent = createPendingIntent(true);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the first trigger is four hours
        // from now and the system may shift inexact repeats to batch alarms.
        am.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                KEEP_ALIVE_TIMEOUT + currentTime,
                KEEP_ALIVE_TIMEOUT,
                pendingIntent
        );
    }

    /**
     * Stops collector and sets the user's id to absent.  Clears out continuous operation of collector
     */
    public void disableCollectorService() {
        TRACER.trace("Disabling collector service");
        // Once removed, canStartService reports false until a new id is saved.
        mUserDataManager.removeUserId();
        // Built without the extra, yet it still matches the alarm's PendingIntent because
        // PendingIntent matching ignores extras, so cancel removes the alarm.
        PendingIntent pendingIntent = createPendingIntent(false);
        mQuinoaContext.getAlarmManager().cancel(pendingIntent);
        mQuinoaContext.stopService(mQuinoaContext.createIntent(CollectorService.class));
    }

    private PendingIntent createPendingIntent(boolean forceRestart) {
        Intent intent = mQuinoaContext.createIntent(CollectorService.class);
        if (forceRestart) {
            // Marks starts sent by the keep-alive alarm, as opposed to the direct start in
            // enableCollectorService.
            intent.putExtra("FORCE_RESTART", true);
        }
        return mQuinoaContext.createPendingIntent(intent);
    }
}
