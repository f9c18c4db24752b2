package com.talvato.android.quinoa.lib.playservices.location;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.talvato.android.quinoa.lib.BaseIntentService;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Service for receiving location data from Google Play Services
 */
public class LocationIntentService extends BaseIntentService {

    private static final Tracer TRACER = new Tracer("LocationIntentService");

    /**
     * Shared by all instances of the service. Monitoring is kept on while at least one callback is
     * registered.
     */
    private static final List<ILocationIntentServiceCallback> sCallbacks = new CopyOnWriteArrayList<ILocationIntentServiceCallback>();

    /**
     * setup acts only once per process. The first start or stop clears updates left registered
     * before any request is handled.
     */
    private static boolean sIsSetup = false;


    /**
     * A constructor is required, and must call the super constructor
     * with a name for the worker thread.
     */
    public LocationIntentService() {
        super("LocationIntentService");
    }

    private static void setup(ILocationClientHandler locationClientHandler) {
        if (!sIsSetup) {
            sIsSetup = true;
            locationClientHandler.stopMonitoringLocationIfNotStarted();
        }
    }

    /**
     * Adds a new observer to the list of observers
     * places a request for updates
     *
     * @param callback callback to add to the observer list
     */
    public static void start(QuinoaContext context, LocationRequest locationRequest,
                             ILocationIntentServiceCallback callback,
                             ILocationClientHandler locationClientHandler) {
        setup(locationClientHandler);
        // A callback already in the list is ignored and sends no request. Each new callback sends
        // a start with its own request.
        if (!sCallbacks.contains(callback)) {
            sCallbacks.add(callback);
            locationClientHandler.startMonitoringLocation(locationRequest);
        } else {
            TRACER.traceWarning("callback already added: " + callback.toString());
        }
    }

    /**
     * Removes an observer from the list of observer
     * if the list is empty then a request is sent to stop the updates
     *
     * @param callback callback to remove from the observer list
     */
    public static void stop(QuinoaContext context, ILocationIntentServiceCallback callback,
                            ILocationClientHandler locationClientHandler) {
        setup(locationClientHandler);
        if (sCallbacks.contains(callback)) {
            sCallbacks.remove(callback);
            // Monitoring stops only when the last callback is removed.
            if (sCallbacks.size() == 0) {
                locationClientHandler.stopMonitoringLocation();
            }
        } else {
            TRACER.traceWarning("callback not in list: " + callback.toString());
        }
    }

    /**
     * Handles an intent delivered to this service
     */
    @Override
    protected void handleIntent(Intent intent) {
        handleLocation(intent);
    }

    /**
     * Parses the location data from the intent
     * and passes it to each registered callback
     *
     * @param intent Intent received by this service
     */
    private void handleLocation(Intent intent) {
        // Play Services delivers the fix under this extras key. Intents without a location are
        // ignored.
        Location newLocation = (Location) intent.getExtras().get("com.google.android.location.LOCATION");
        if (newLocation != null) {
            for (ILocationIntentServiceCallback callback : sCallbacks) {
                callback.onLocationUpdate(newLocation);
            }
        }
    }
}
