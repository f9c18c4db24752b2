/*
 * Intent service that pulses the coordinator for each intent it handles, and schedules those
 * intents as one-shot wake-up alarms at a given wall-clock time.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;

import java.util.Date;

public class HeartbeatService extends BaseIntentService {
    private static Tracer TRACER = new Tracer("HeartbeatService");

    public HeartbeatService() {
        super("Heartbeat");
    }

    public HeartbeatService(String intentServiceName) {
        super(intentServiceName);
    }

    @Override
    protected void handleIntent(Intent intent) {
        TRACER.trace(String.format("Intent received with action: %s", intent.getAction()));
        QuinoaCoordinator.getInstance(getApplicationContext()).pulse();
    }

    public void setPulse(QuinoaContext quinoaContext, String key, Date pulseDate) {
        Intent intent = quinoaContext.createIntent(HeartbeatService.class);
        // The key becomes the intent's action, which handleIntent logs; intents with different
        // actions count as distinct when the system matches pending intents.
        intent.setAction(key);
        PendingIntent pendingIntent = quinoaContext.createPendingIntent(intent);

        Date now = new Date();
        TRACER.trace(String.format("Setting for key: %s, pulse date to: %s, current date: %s",
            key, pulseDate, now));

        TRACER.trace(String.format("Setting for key: %s, pulse date to: %s, current date: %s, currentTimeMillis: %s", key,
                pulseDate.getTime(), now.getTime(), System.currentTimeMillis()));

        // RTC_WAKEUP uses wall-clock milliseconds and wakes the device; set fires once, so each
        // further pulse needs another call.
        quinoaContext.getAlarmManager().set(AlarmManager.RTC_WAKEUP, pulseDate.getTime(), pendingIntent);
    }

}
