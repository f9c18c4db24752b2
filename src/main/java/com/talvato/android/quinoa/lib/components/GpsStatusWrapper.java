package com.talvato.android.quinoa.lib.components;

import android.location.GpsSatellite;
import android.location.GpsStatus;

/**
 * Copies what an event records from a GpsStatus, which Android reuses between callbacks. A null
 * status gives zeros.
 */
public class GpsStatusWrapper {
    private int mTimeToFirstFix;
    private int mNumSatellites;
    private int mNumSatellitesUsedInFix;

    public GpsStatusWrapper(GpsStatus gpsStatus) {
        if (gpsStatus != null) {
            mTimeToFirstFix = gpsStatus.getTimeToFirstFix();
            for (GpsSatellite satellite : gpsStatus.getSatellites()) {
                mNumSatellites++;
                if (satellite.usedInFix()) {
                    mNumSatellitesUsedInFix++;
                }
            }
        }
    }

    public int getTimeToFirstFix() {
        return mTimeToFirstFix;
    }

    public int getNumSatellites() {
        return mNumSatellites;
    }

    public int getNumSatellitesUsedInFix() {
        return mNumSatellitesUsedInFix;
    }
}
