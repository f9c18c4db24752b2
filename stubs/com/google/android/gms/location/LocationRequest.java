// Stand-in for Google Play services' LocationRequest: a fused location request with its priority,
// interval and expiry.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private int mPriority = PRIORITY_BALANCED_POWER_ACCURACY;
    private long mInterval = 3600000;
    private long mExpirationTime = Long.MAX_VALUE;

    public int getPriority() {
        return mPriority;
    }

    public long getInterval() {
        return mInterval;
    }

    public long getExpirationTime() {
        return mExpirationTime;
    }
}
