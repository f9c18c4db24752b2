package com.talvato.android.quinoa.lib.components;

/**
 * Each constant carries a fixed value, written as event_type, so reordering keeps it stable.
 */
public enum SensorEventType {
    ERROR(1),
    ALGORITHM_EVENT(2),
    SN_NOTIFICATION_ACTION(3),
    SN_NOTIFICATION_SENT(4),
    SN_NOTIFICATION_NOT_SENT(5),
    GPS_LOCATION_CHANGED(6),
    NETWORK_LOCATION_CHANGED(7),
    PASSIVE_LOCATION_CHANGED(8),
    PLACES(9),
    GPS_STATUS_CHANGED(10);

    private final int mValue;

    SensorEventType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
