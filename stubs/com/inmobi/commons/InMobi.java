// Stand-in for the InMobi SDK entry point: nothing to initialise.
package com.inmobi.commons;

import android.app.Activity;

public class InMobi {

    public enum LOG_LEVEL {
        DEBUG
    }

    public static void setLogLevel(LOG_LEVEL level) {
    }

    public static void initialize(Activity activity, String propertyId) {
    }
}
