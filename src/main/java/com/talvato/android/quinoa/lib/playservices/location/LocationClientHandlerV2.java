/*
 * Turns location start and stop requests into fused-location Play Services calls through one
 * shared handler instance. The public methods wrap the request in a LocationCallbackMessage and
 * pass it to the API wrapper. The wrapper was given this object as its callback, and connected
 * receives each message with a GoogleApiClient, then requests or removes updates. Each branch
 * builds the PendingIntent for LocationIntentService anew. mLastMessage is written only in
 * connected and decides whether a stop-if-not-started request is sent and whether it is acted on.
 */
package com.talvato.android.quinoa.lib.playservices.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClient;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClientCallback;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for dealing with {@link ILocationClientHandler}
 * Requests are converted to Google Play Services API calls
 * <p/>
 * Requests are sent through the Google Play Services API wrapper and actioned once connected.
 * <p/>
 * During a shut down call, the pending intent is always built so that
 * it can be unregistered against Google Play Services.
 */
public class LocationClientHandlerV2 implements ISenseGoogleApiClientCallback<LocationCallbackMessage>, ILocationClientHandler {

    private static final Tracer TRACER = new Tracer("LocationClientHandlerV2");

    private static final Object mLock = new Object();
    /**
     * Volatile so the read outside the lock in getInstance sees a fully constructed handler, as
     * double-checked locking requires.
     */
    private static volatile LocationClientHandlerV2 sInstance;
    private final ISenseGoogleApiClient<LocationCallbackMessage> mSenseGoogleApiClient;
    /**
     * The latest request which was sent over
     */
    private LocationCallbackMessage mLastMessage = null;

    /**
     * Context
     */
    private final QuinoaContext mContext;

    /**
     * Constructor for LocationClientHandlerV2, creates a new Google Play Services API client
     */
    private LocationClientHandlerV2(QuinoaContext context) {
        mContext = context;
        mSenseGoogleApiClient = new SenseGoogleApiFactory()
                .getSenseGoogleApiClient(context, "SenseLocationClientV2", LocationServices.API);
        // Registering here routes every message passed to send back through connected.
        mSenseGoogleApiClient.addCallback(this);
    }


    public static ILocationClientHandler getInstance(QuinoaContext context) {
        // The lock is taken only while no instance exists. The context of the creating call is
        // kept, and contexts passed on later calls are ignored.
        if (sInstance == null) {
            synchronized (mLock) {
                if (sInstance == null) {
                    sInstance = new LocationClientHandlerV2(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void startMonitoringLocation(LocationRequest locationRequest) {
        TRACER.trace("START monitoring requested, location request: " + locationRequest);
        // Each call builds a new START message around the given request; the request is read only
        // when connected handles it.
        mSenseGoogleApiClient.send(new LocationCallbackMessage(locationRequest));
    }

    @Override
    public void stopMonitoringLocation() {
        TRACER.trace("STOP monitoring requested");
        mSenseGoogleApiClient.send(LocationCallbackMessage.STOP);
    }

    @Override
    public void stopMonitoringLocationIfNotStarted() {
        // Only while no message has been handled in connected; a START sent but not yet handled
        // still leaves mLastMessage null.
        if (mLastMessage == null) {

            mSenseGoogleApiClient.send(LocationCallbackMessage.STOP_IF_NOT_STARTED);
            TRACER.trace("STOP_IF_NOT_STARTED requested and sent");
        }

    }

    @Override
    public QuinoaContext getContext() {
        return mContext;
    }

    @Override
    public void connected(QuinoaContext context, GoogleApiClient googleApiClient, LocationCallbackMessage message) {
        TRACER.trace(message.getConnectType().toString());
        // Each branch builds its PendingIntent at this point, so a START and a later STOP both
        // name LocationIntentService.
        switch (message.getConnectType()) {
            case START:
                requestLocationUpdate(googleApiClient, message, buildLocationIntent());
                break;
            case STOP:
                removeLocationUpdate(googleApiClient, buildLocationIntent());
                break;
            case STOP_IF_NOT_STARTED:
                removeLocationUpdateIfNotStarted(googleApiClient);
                break;
            default:
                // Unknown types fall back to removing updates, so monitoring ends rather than
                // continues.
                TRACER.traceError("ClientConnectType is unknown, shutting down just in case. ConnectType: " + message.getConnectType());
                removeLocationUpdate(googleApiClient, buildLocationIntent());
                break;
        }
        // Set after every branch, stop types included, so any handled message disables later
        // stop-if-not-started handling.
        mLastMessage = message;
    }

    private void removeLocationUpdateIfNotStarted(GoogleApiClient googleApiClient) {
        // Checked again at handling time, because a message may have been handled between this
        // request being sent and its delivery.
        if (mLastMessage == null) {
            removeLocationUpdate(googleApiClient, buildLocationIntent());
        } else {
            // Logs the type of the last handled message instead of removing, so a running START is
            // left in place.
            TRACER.trace("SHUTDOWN_IF_NOT_STARTED called, but current request is: " + mLastMessage.getConnectType());
        }
    }


    private PendingIntent buildLocationIntent() {
        return mContext.createPendingIntent(com.talvato.android.quinoa.lib.playservices.location.LocationIntentService.class);
    }


    private void requestLocationUpdate(GoogleApiClient googleApiClient,
                                       LocationCallbackMessage locationCallbackMessage, PendingIntent locationIntent) {
        // Updates are requested before the details map is filled, using the LocationRequest
        // carried by the START message.
        LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                locationCallbackMessage.getLocationRequest(), locationIntent);

        Map<String, Object> details = new HashMap<String, Object>();
        locationCallbackMessage.appendDetails(details);

        TRACER.trace("Request location update");
    }

    private void removeLocationUpdate(GoogleApiClient googleApiClient, PendingIntent locationIntent) {
        // Removal uses the PendingIntent passed in, which connected builds the same way as for
        // requests.
        LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, locationIntent);
        TRACER.trace("Remove location update");
    }
}
