/*
 * Bridges Android GPS status notifications to registered ISensorEventCallback listeners. start
 * registers this object with the LocationManager from the given context, and stop unregisters it.
 * Each notification reads a fresh GpsStatus and wraps it, with the event code and the current
 * time, in a GpsStatusEventItem. That item goes to every callback in registration order. The
 * LocationManager used on notification comes from the context given to the constructor, not the
 * one passed to start.
 */
package com.talvato.android.quinoa.lib.components;

import android.location.GpsStatus;
import android.location.LocationManager;

import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GpsStatusEventProducer implements GpsStatus.Listener, ISensorEventProducer {
    private static final Tracer TRACER = new Tracer("GpsStatusEventProducer");

    private boolean isStarted = false;
    private final AppContext mAppContext;
    private final List<ISensorEventCallback> mCallbacks;
    private final QuinoaContext mQuinoaContext;

    public GpsStatusEventProducer(final AppContext appContext,
                                  final QuinoaContext quinoaContext) {
        mAppContext = appContext;
        mCallbacks = new ArrayList<>();
        mQuinoaContext = quinoaContext;
    }

    @Override
    public void addCallback(ISensorEventCallback callback) {
        // Duplicates are kept, so a callback added twice receives each event twice, and each
        // removeCallback call drops only one occurrence.
        mCallbacks.add(callback);
    }

    @Override
    public void removeCallback(ISensorEventCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public AppContext getAppContext() {
        return mAppContext;
    }

    @Override
    public String getName() {
        return "Gps Status";
    }

    @Override
    public void start(QuinoaContext quinoaContext) {
        TRACER.trace("start");

        LocationManager locationManager = quinoaContext.getLocationManager();
        locationManager.addGpsStatusListener(this);

        isStarted = true;
    }

    @Override
    public void stop(QuinoaContext quinoaContext) {
        TRACER.trace("stop");

        final LocationManager locationManager = quinoaContext.getLocationManager();
        locationManager.removeGpsStatusListener(this);

        isStarted = false;
    }

    @Override
    public SensorComponentStatus getStatus() {
        return isStarted ? SensorComponentStatus.STARTED : SensorComponentStatus.STOPPED;
    }

    @Override
    public SensorComponentType getType() {
        return SensorComponentType.GPS_STATUS;
    }

    @Override
    public void onGpsStatusChanged(int event) {
        // Uses the context captured at construction, since the listener interface supplies only
        // the event code.
        onGpsStatusChanged(event, mQuinoaContext);
    }

    private void onGpsStatusChanged(int event, QuinoaContext quinoaContext) {
        LocationManager locationManager = quinoaContext.getLocationManager();
        // Passing null makes LocationManager allocate a new GpsStatus, so each event item gets its
        // own snapshot.
        GpsStatusWrapper gpsStatusWrapper = new GpsStatusWrapper(locationManager.getGpsStatus(null));

        onGpsStatusChanged(event, gpsStatusWrapper);
    }

    /**
     * Can be called directly with a prebuilt wrapper, skipping the LocationManager lookup. Any
     * exception, from building the item or from a callback, is traced, and the callbacks after the
     * one that threw are not notified. Callbacks must not add or remove callbacks while being
     * notified, because that makes the loop throw.
     */
    protected void onGpsStatusChanged(int event, GpsStatusWrapper gpsStatusWrapper) {
        try {
            GpsStatusEventItem eventItem = new GpsStatusEventItem(new Date(), gpsStatusWrapper, event);
            TRACER.trace("gps status changed");
            for (ISensorEventCallback callback : mCallbacks) {
                callback.onEventOccured(this, eventItem);
            }
        } catch (Exception ex) {
            TRACER.traceError(ex);
        }
    }

    @Override
    public String toString() {
        return "GpsStatusEventProducer{" +
                "isStarted=" + isStarted +
                ", mAppContext=" + mAppContext +
                ", mCallbacks=" + mCallbacks +
                ", mQuinoaContext=" + mQuinoaContext +
                '}';
    }
}
