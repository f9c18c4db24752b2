/*
 * Relays fixes from the passive location provider, which reports locations obtained by other
 * requesters, to registered callbacks. start subscribes with the construction-time minimum time
 * and distance, and stop unsubscribes; each does nothing when already in the target state. Every
 * fix becomes a LocationEventItem typed PASSIVE_LOCATION_CHANGED, whose capture time is the moment
 * of receipt and whose event time is the fix's own timestamp. It is then handed to each callback
 * in turn. Provider status and enable or disable callbacks are no-ops.
 */
package com.talvato.android.quinoa.lib.components;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationPassiveEventProducer implements LocationListener, ISensorEventProducer {
    private static final Tracer TRACER = new Tracer("LocationPassiveComponent");

    private final AppContext mAppContext;
    /**
     * Sent as milliseconds and metres to requestLocationUpdates; null values fail only when start
     * unboxes them.
     */
    private final Long mMinTimeInterval;
    private final Float mMinDistanceInterval;
    private final List<ISensorEventCallback> mCallbacks;
    /**
     * Guards start and stop. Because it flips after the LocationManager call returns, a
     * registration that throws leaves it false, and a later start tries again.
     */
    private Boolean mStarted = false;

    public LocationPassiveEventProducer(final AppContext appContext, final Long minTimeInterval,
                                        final Float minDistanceInterval) {
        mCallbacks = new ArrayList<ISensorEventCallback>();
        mAppContext = appContext;
        mMinTimeInterval = minTimeInterval;
        mMinDistanceInterval = minDistanceInterval;
    }

    @Override
    public void addCallback(ISensorEventCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback) {
        // Removes the first equal entry only, so a callback added twice still gets events until it
        // is removed twice.
        mCallbacks.remove(callback);
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public String getName() {
        return "PassiveProvider";
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        if (!mStarted) {
            TRACER.trace("Starting Location Passive component with min time=" + mMinTimeInterval + ", min distance=" + mMinDistanceInterval);
            LocationManager locationManager = quinoaContext.getLocationManager();
            // Updates reach onLocationChanged on the Looper of the thread that called start.
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, mMinTimeInterval, mMinDistanceInterval, this);
            mStarted = !mStarted;
        }
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        if (mStarted) {
            TRACER.trace("Stopping");
            LocationManager locationManager = quinoaContext.getLocationManager();
            locationManager.removeUpdates(this);
            mStarted = !mStarted;
        }
    }

    @Override
    public SensorComponentStatus getStatus() {
        return mStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.LOCATION_PASSIVE_PROVIDER;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Errors from a null fix, item creation or any callback are traced here. One failing
        // callback stops the remaining ones for this fix, but not for later fixes.
        try {
            TRACER.trace("Received location update from passive provider=" + location.toString());

            LocationEventItem eventItem = new LocationEventItem(new Date(), SensorEventType.PASSIVE_LOCATION_CHANGED, location);
            for (ISensorEventCallback callback : mCallbacks) {
                callback.onEventOccured(this, eventItem);
            }
        } catch (Exception ex) {
            TRACER.traceError(ex);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public String toString() {
        return "LocationPassiveEventProducer{" +
                "mAppContext=" + mAppContext +
                ", mCallbacks=" + mCallbacks +
                ", mMinTimeInterval=" + mMinTimeInterval +
                ", mMinDistanceInterval=" + mMinDistanceInterval +
                ", mStarted=" + mStarted +
                '}';
    }
}
