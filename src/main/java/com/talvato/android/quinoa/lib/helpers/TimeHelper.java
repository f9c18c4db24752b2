package com.talvato.android.quinoa.lib.helpers;

import java.util.TimeZone;

public class TimeHelper {

    public long getCurrentTimeInMills() {
        return System.currentTimeMillis();
    }

    /**
     * Offset of the default time zone from GMT now, daylight saving included.
     */
    public int getGMTOffsetInSeconds() {
        return TimeZone.getDefault().getOffset(getCurrentTimeInMills()) / 1000;
    }
}
