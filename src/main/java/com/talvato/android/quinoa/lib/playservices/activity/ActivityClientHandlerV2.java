/*
 * Turns activity-recognition start and stop requests into Play Services calls through one shared
 * handler instance. The public methods only wrap a request in an ActivityCallbackMessage and pass
 * it to the API wrapper. The wrapper was given this object as its callback, and connected receives
 * the message with a GoogleApiClient and dispatches on its connect type. Each branch builds the
 * PendingIntent for ActivityIntentService from the context, so removal targets the same service
 * that updates were requested for. mLastMessage holds the last message handled in connected and
 * gates the stop-if-not-started path.
 */
package com.talvato.android.quinoa.lib.playservices.activity;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognition;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClient;
import com.talvato.android.quinoa.lib.playservices.ISenseGoogleApiClientCallback;
import com.talvato.android.quinoa.lib.playservices.SenseGoogleApiFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Class responsible for dealing with {@link IActivityClientHandler} messages
 * Requests are converted to Google Play Services API calls
 * <p/>
 * Requests are sent through the Google Play Services API wrapper and actioned once connected.
 * <p/>
 * During a shut down call, the pending intent is always built so that
 * it can be unregistered against Google Play Services.
 */
public class ActivityClientHandlerV2 implements ISenseGoogleApiClientCallback<ActivityCallbackMessage>, IActivityClientHandler {

    private static final Tracer TRACER = new Tracer("ActivityClientHandlerV2");
    /**
     * Static variable for making this singleton thread safe
     */
    private static Object sLock = new Object();
    /**
     * Volatile so that a thread reading sInstance outside the lock in getInstance sees a fully
     * built instance, which the double-checked locking relies on.
     */
    private static volatile ActivityClientHandlerV2 sInstance;
    /**
     * Context
     */
    private final QuinoaContext mContext;
    /**
     * The latest request which was sent over
     */
    private ActivityCallbackMessage mLastMessage = null;
    /**
     * Google Play Services API wrapper
     */
    private final ISenseGoogleApiClient<ActivityCallbackMessage> mSenseGoogleApiClient;

    private ActivityClientHandlerV2(QuinoaContext context) {
        mContext = context;
        mSenseGoogleApiClient =
                new SenseGoogleApiFactory().getSenseGoogleApiClient(context, "ActivityClientHandlerV2", ActivityRecognition.API);
        // Registering here means every message passed to send comes back through connected on this
        // object.
        mSenseGoogleApiClient.addCallback(this);
    }

    /**
     * Returns the instance of the ActivityClientHandlerV2
     */
    public static IActivityClientHandler getInstance(QuinoaContext context) {
        // The first check skips the lock once an instance exists. The second check, inside the
        // lock, stops two threads that both saw null from building two handlers.
        if (sInstance == null) {
            synchronized (sLock) {
                if (sInstance == null) {
                    // Checked only on the creating call; once an instance exists, a null context
                    // is ignored and the existing handler is returned.
                    if (context == null) {
                        throw new RuntimeException("Context cannot be null");
                    }
                    sInstance = new ActivityClientHandlerV2(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public void startMonitoringActivity(long detectionIntervalMillis) {
        TRACER.trace("START monitoring requested, detection interval: " + detectionIntervalMillis);
        // The interval travels inside the message and is read back in requestActivityUpdates once
        // a client is available.
        ActivityCallbackMessage message = new ActivityCallbackMessage(detectionIntervalMillis);
        mSenseGoogleApiClient.send(message);
    }

    @Override
    public void stopMonitoringActivity() {
        TRACER.trace("STOP monitoring requested");
        mSenseGoogleApiClient.send(ActivityCallbackMessage.STOP);
    }

    @Override
    public void stopMonitoringActivityIfNotStarted() {
        // mLastMessage is set only in connected, so a START that has been sent but not yet handled
        // there still leaves it null and lets this stop go out.
        if (mLastMessage == null) {
            mSenseGoogleApiClient.send(ActivityCallbackMessage.STOP_IF_NOT_STARTED);
            TRACER.trace("STOP_IF_NOT_STARTED requested and sent");
        }
    }

    @Override
    public void connected(QuinoaContext context, GoogleApiClient googleApiClient, ActivityCallbackMessage message) {
        TRACER.trace(message.getConnectType().toString());
        switch (message.getConnectType()) {
            case START:
                requestActivityUpdates(googleApiClient, message);
                break;
            case STOP:
                removeActivityUpdates(googleApiClient);
                break;
            // The condition is checked again at handling time, because another message may have
            // been handled between this send and its delivery.
            case STOP_IF_NOT_STARTED:
                removeActivityUpdateIfNotStarted(googleApiClient);
                break;
            default:
                TRACER.traceError("ClientConnectType is unknown, shutting down just in case. ConnectType: " + message.getConnectType());
                // Removing updates is the fallback, so an unrecognised type leaves monitoring off
                // rather than on.
                ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, buildIntentForActivity());
                break;
        }
        // Recorded after every branch, stop types included, so once any message has been handled,
        // later stop-if-not-started requests are skipped on both the send and handling side.
        mLastMessage = message;
    }

    /**
     * Request to start monitoring activity
     */
    private void requestActivityUpdates(GoogleApiClient googleApiClient, ActivityCallbackMessage message) {
        Map<String, Object> details = new HashMap<String, Object>();
        message.appendDetails(details);

        // Registers the freshly built PendingIntent with the interval carried by the message.
        ActivityRecognition.ActivityRecognitionApi.requestActivityUpdates(googleApiClient,
                message.getInterval(), buildIntentForActivity());
    }

    /**
     * Request to stop monitoring activity
     */
    private void removeActivityUpdates(GoogleApiClient googleApiClient) {
        Map<String, Object> details = new HashMap<String, Object>();
        details.put("request_type", ClientConnectType.STOP.statusId);

        ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, buildIntentForActivity());
    }

    /**
     * Request to stop monitoring activity
     * iff no request has been handled yet
     */
    private void removeActivityUpdateIfNotStarted(GoogleApiClient googleApiClient) {
        // Skips removal if any message has already been handled, which would include a START that
        // turned monitoring on.
        if (mLastMessage == null) {
            Map<String, Object> details = new HashMap<String, Object>();
            details.put("request_type", ClientConnectType.STOP_IF_NOT_STARTED.statusId);

            ActivityRecognition.ActivityRecognitionApi.removeActivityUpdates(googleApiClient, buildIntentForActivity());
        }
    }

    private PendingIntent buildIntentForActivity() {
        return mContext.createPendingIntent(ActivityIntentService.class);
    }
}
