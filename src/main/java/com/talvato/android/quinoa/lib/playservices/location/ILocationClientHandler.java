package com.talvato.android.quinoa.lib.playservices.location;

import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.QuinoaContext;

/**
 * Interface for handling request to start and stop Location update monitoring
 */
public interface ILocationClientHandler {

    void startMonitoringLocation(LocationRequest locationRequest);

    void stopMonitoringLocation();


    QuinoaContext getContext();

    /**
     * Sends a stop only while the handler has not yet handled any request.
     */
    void stopMonitoringLocationIfNotStarted();
}
