package com.talvato.android.quinoa.lib.playservices.activity;

/**
 * Interface for handling request to start and stop activity recognition monitoring
 */
public interface IActivityClientHandler {

    void startMonitoringActivity(long detectionIntervalMillis);

    void stopMonitoringActivity();

    /**
     * Sends a stop only while the handler has not yet handled any request.
     */
    void stopMonitoringActivityIfNotStarted();
}
