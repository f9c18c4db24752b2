package com.talvato.android.quinoa.lib.helpers;

import android.hardware.SensorEvent;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.Date;

/**
 * A wrapper class for a SensorEvent. Handles timestamp fix and copying the values float array
 */
public class SensorEventWrapper {

    private static final long NANOS_IN_ONE_MS = 1000000L;

    // Wall-clock time at boot, added to sensor timestamps that are measured since boot
    private static final long BOOT_TIME_MS = System.currentTimeMillis() - SystemClock.elapsedRealtime();

    // the start of 2015 in milliseconds since epoch
    // sensor timestamps before this are treated as time since boot rather than wall-clock time
    private static final long YEAR_2015_START = 1420099200000L;

    private final float[] mValues;
    private final int mAccuracy;
    private final Date mEventTime;

    /**
     * Wraps a SensorEvent
     *
     * @param sensorEvent the sensor event to record
     */
    public SensorEventWrapper(SensorEvent sensorEvent) {
        // The values array is cloned because Android may reuse a SensorEvent and its arrays for
        // later callbacks.
        mValues = sensorEvent.values.clone();
        mAccuracy = sensorEvent.accuracy;

        // Timestamps are in nanoseconds and the division truncates: 123,456,789 ns becomes 123 ms.
        long sensorTimeInMs = (sensorEvent.timestamp / NANOS_IN_ONE_MS);
        if (sensorTimeInMs < YEAR_2015_START) {
            // For example, a reading 3,600,000 ms after boot becomes the boot wall-clock time plus
            // one hour. BOOT_TIME_MS is fixed at class load, so later clock changes are not
            // reflected.
            sensorTimeInMs += BOOT_TIME_MS;
        }
        mEventTime = new Date(sensorTimeInMs);
    }

    /**
     * @return the values from the sensor event
     */
    public float[] getValues() {
        // The internal array is returned itself, so changing it alters this object's equals and
        // hashCode.
        return mValues;
    }

    /**
     * @return the accuracy of the sensor
     */
    public int getAccuracy() {
        return mAccuracy;
    }

    /**
     * @return the time the sensor was sampled (NOT when the event was received)
     */
    public Date getEventTime() {
        return mEventTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SensorEventWrapper)) return false;

        SensorEventWrapper that = (SensorEventWrapper) o;

        // Equality compares accuracy, the values element by element, and the event time, matching
        // the fields used in hashCode.
        return mAccuracy == that.mAccuracy
                && Arrays.equals(mValues, that.mValues)
                && !(mEventTime != null ? !mEventTime.equals(that.mEventTime) : that.mEventTime != null);

    }

    @Override
    public int hashCode() {
        int result = mValues != null ? Arrays.hashCode(mValues) : 0;
        result = 31 * result + mAccuracy;
        result = 31 * result + (mEventTime != null ? mEventTime.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "SensorEventWrapper{" +
                "mAccuracy=" + mAccuracy +
                ", mValues=" + Arrays.toString(mValues) +
                ", mEventTime=" + mEventTime +
                '}';
    }
}
