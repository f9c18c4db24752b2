/*
 * Stops the collector service on a battery-low broadcast and starts it again on battery-okay,
 * ignoring other actions. Exceptions are caught here as well as in the base class.
 */
package com.talvato.android.quinoa.lib;

import android.content.Context;
import android.content.Intent;

public class BatteryStatusReceiver extends BaseReceiver {

    public BatteryStatusReceiver() {
        super("BatteryStatusReceiver");
    }

    @Override
    public void receive(Context context, Intent intent) {
        try {
            String intentAction = intent.getAction();
            mTracer.trace("Battery status - received: " + intent.getAction());
            // Comparing constant first means a null action does not throw; it simply matches
            // neither branch.
            if(Intent.ACTION_BATTERY_LOW.equals(intentAction)) {
                Intent senseIntent = new Intent(context, CollectorService.class);
                context.stopService(senseIntent);
            }
            else if (Intent.ACTION_BATTERY_OKAY.equals(intentAction)) {
                Intent senseIntent = new Intent(context, CollectorService.class);
                context.startService(senseIntent);
            }
        } catch (Exception ex) {
            mTracer.traceError(ex);
        }
    }

}
