package com.talvato.android.quinoa.lib.playservices.activity;

import java.util.Map;

/**
 * Data object for IActivityClientHandler messages sent through the Google Play Services API wrapper
 */
class ActivityCallbackMessage {
    private final long mInterval;
    private final ClientConnectType mConnectType;

    public static final ActivityCallbackMessage STOP =
            new ActivityCallbackMessage(ClientConnectType.STOP);
    public static final ActivityCallbackMessage STOP_IF_NOT_STARTED =
            new ActivityCallbackMessage(ClientConnectType.STOP_IF_NOT_STARTED);

    /**
     * Stop messages carry no interval; getInterval returns 0 for them.
     */
    private ActivityCallbackMessage(ClientConnectType connectType) {
        this.mConnectType = connectType;
        this.mInterval = 0;
    }

    public ActivityCallbackMessage(long interval) {
        this.mInterval = interval;
        this.mConnectType = ClientConnectType.START;
    }

    public long getInterval() {
        return mInterval;
    }

    public ClientConnectType getConnectType() {
        return mConnectType;
    }

    /**
     * request_type is always added, the interval only for a start.
     */
    public void appendDetails(Map<String, Object> details) {
        details.put("request_type", getConnectType().statusId);
        if (mConnectType == ClientConnectType.START) {
            details.put("interval", mInterval);
        }
    }

    @Override
    public String toString() {
        return "ActivityCallbackMessage{" +
                "mInterval=" + mInterval +
                ", mConnectType=" + mConnectType +
                '}';
    }
}
