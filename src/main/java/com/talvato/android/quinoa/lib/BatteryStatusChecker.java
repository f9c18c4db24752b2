/*
 * Decides whether the device counts as low on battery by reading the sticky battery-changed
 * broadcast. Charging or full means not low; otherwise the charge fraction is compared with a 15%
 * threshold.
 */
package com.talvato.android.quinoa.lib;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class BatteryStatusChecker {
    /**
     * Threshold is a fraction of scale and is inclusive: 0.15 or below counts as low.
     */
    final static double LOW_BATTERY_LEVEL = 0.15;

    public Boolean isBatteryLow(QuinoaContext quinoaContext) {
        Intent batteryStatus = quinoaContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // Are we charging / charged?
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;

        Boolean return_value;

        // If it's charging: no need to check the level/stop the service.
        if (isCharging) {
            return_value = false;
        }
        else {
            // We aren't charging -> do the low battery check
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            double scale = -1;
            double batteryPct = -1;

            if (level >= 0) {
                scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                if (scale > 0) {
                    // scale is a double, so this divides in floating point; level 12 with scale
                    // 100 gives 0.12, which counts as low.
                    batteryPct = level / scale;
                }
            }

            // When level or scale is unavailable, batteryPct stays -1, so the device is reported
            // as low.
            if (batteryPct <= LOW_BATTERY_LEVEL) {
                return_value = true;
            } else {
                return_value = false;
            }
        }

        return return_value;
    }
}
