/*
 * Time units in milliseconds, each built from the previous one; numMs(n) scales a unit.
 */
package com.talvato.android.quinoa.lib;

public enum TimeConstants {

    MILLISECOND(1),
    SECOND(MILLISECOND.numMs(1000)),
    MINUTE(SECOND.numMs(60)),
    HOUR(MINUTE.numMs(60));

    private final long mMilliseconds;

    TimeConstants(long ms) {
        mMilliseconds = ms;
    }

    public long numMs(int i) {
        // The int is widened to long before multiplying, so HOUR.numMs(4) = 14,400,000 cannot
        // overflow int.
        return i * mMilliseconds;
    }

    public long numMs() { return mMilliseconds; }
}
