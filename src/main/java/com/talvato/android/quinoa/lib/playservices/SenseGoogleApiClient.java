/*
 * Runs Google API connections one at a time on a dedicated handler thread. send wraps a message in
 * an Android Message and posts it to this Handler; handleMessage, on the thread started by create,
 * waits up to START_CONNECT_TIMEOUT milliseconds for the single semaphore permit, then doConnect
 * builds and connects a GoogleApiClient for that message. On connection every registered callback
 * receives the context, client and current message. Connected, suspended and failed outcomes each
 * end in cleanup, which disconnects the client and returns the permit so the next queued message
 * can connect.
 */
package com.talvato.android.quinoa.lib.playservices;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.talvato.android.quinoa.lib.QuinoaContext;
import com.talvato.android.quinoa.lib.Tracer;
import com.talvato.android.quinoa.lib.playservices.activity.ActivityParameterConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class SenseGoogleApiClient<TMessage> extends Handler implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ISenseGoogleApiClient<TMessage> {

    /**
     * Iterated in the order callbacks were added, once per successful connection.
     */
    private final List<ISenseGoogleApiClientCallback> mCallbacks = new ArrayList<ISenseGoogleApiClientCallback>();
    private GoogleApiClient mGoogleApiClient;
    /**
     * Set by doConnect and read later by onConnected and cleanup, so it names the message whose
     * connection is in progress.
     */
    private TMessage mCurrentMessage;
    /**
     * Only logged: incremented when a message is handled and decremented in cleanup.
     */
    private final AtomicInteger mDoingWorkCounter = new AtomicInteger(0);
    /**
     * Holds a single permit; handleMessage takes it before connecting and cleanup gives it back,
     * so queued messages wait for the previous connection to finish.
     */
    private final Semaphore mAvailable = new Semaphore(1);
    private final QuinoaContext mContext;
    private final Api[] mApis;
    private final Tracer mTracer;
    private boolean mShutdownCalled = false;

    private SenseGoogleApiClient(final QuinoaContext context, final HandlerThread handlerThread, final String loggingTag, Api... apis) {
        // Binding to the thread's looper makes handleMessage run on that thread rather than on the
        // caller's.
        super(handlerThread.getLooper());
        mContext = context;
        mTracer = new Tracer("SenseGoogleApiClient " + loggingTag);

        mApis = apis;
    }

    protected static <TMessage> SenseGoogleApiClient<TMessage> create(final QuinoaContext context, final String threadName, Api... apis) {

        try {
            // Each client gets its own started HandlerThread, whose name doubles as the logging
            // tag; any failure is traced and rethrown unchecked carrying only the exception's
            // text.
            final HandlerThread handlerThread = new HandlerThread(threadName);
            handlerThread.start();
            return new SenseGoogleApiClient<TMessage>(context, handlerThread, threadName, apis);
        } catch (final Exception e) {

            final Tracer tracer = new Tracer("SenseGoogleApiClient");
            tracer.traceError(e);

            throw new RuntimeException(e.toString());
        }
    }

    @Override
    public void send(TMessage message) {
        // The payload travels in obj and is cast back to TMessage in handleMessage.
        final Message handleMessage = new Message();
        handleMessage.obj = message;
        sendMessage(handleMessage);
    }

    @Override
    public void addCallback(ISenseGoogleApiClientCallback callback) {
        mCallbacks.add(callback);
    }

    /**
     * Build a Google API client with the configured apis and connect it for the given message.
     */
    private void doConnect(final TMessage message) {
        mCurrentMessage = message;
        mTracer.trace("message connecting: " + mCurrentMessage.toString());

        if (mContext == null) {
            mTracer.traceError("Context missing!");
        } else if (mApis.length == 0) {
            mTracer.traceError("Apis are empty");
        } else {
            GoogleApiClient.Builder clientBuilder = mContext.createGoogleApiClientBuilder();

            // Add apis
            for (Api api : mApis) {
                clientBuilder = clientBuilder.addApi(api);
            }

            // Registering this object for both callback kinds routes success to onConnected and
            // failure to onConnectionFailed, which both lead to cleanup.
            mGoogleApiClient = clientBuilder
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();

            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        try {
            // The catch wraps the whole loop, so a callback that throws skips the remaining
            // callbacks, while cleanup still runs.
            for (final ISenseGoogleApiClientCallback<TMessage> callback : mCallbacks) {
                callback.connected(mContext, mGoogleApiClient, mCurrentMessage);
            }
        } catch (final Exception e) {
            mTracer.traceError(e);
        } finally {
            cleanup();
        }
    }

    @Override
    public void onConnectionSuspended(final int i) {
        try {
            mTracer.traceError("LocationClient: Connection suspended.  i: " + i);
        } catch (final Exception e) {
            mTracer.traceError(e);
        } finally {
            cleanup();
        }
    }

    @Override
    public void onConnectionFailed(final ConnectionResult connectionResult) {
        try {
            mTracer.traceError("LocationClient: Connection failed.  ConnectionResult: " + connectionResult.toString());
        } catch (final Exception e) {
            mTracer.traceError(e);
        } finally {
            cleanup();
        }
    }

    private void cleanup() {
        try {
            mTracer.trace("slc_counter - cleaning up: " + mDoingWorkCounter.decrementAndGet());
            mTracer.trace("message delivered: " + mCurrentMessage.toString());
            //Disconnect google api client, also when suspended, so it does not reconnect on its own
            if (mGoogleApiClient != null) {
                mTracer.trace("Disconnecting google api client");
                mGoogleApiClient.disconnect();
            }
        } catch (final Exception e) {
            mTracer.traceError(e);
        } finally {
            // Nulling the client and releasing the permit in finally lets the next queued message
            // connect even if disconnecting throws.
            mGoogleApiClient = null;

            //release the permit
            mAvailable.release();
        }
    }

    @Override
    public void handleMessage(final Message msg) {
        // Unchecked cast; send is what fills obj with a TMessage.
        final TMessage message = (TMessage) msg.obj;

        try {
            mTracer.trace("slc_counter - connecting: " + mDoingWorkCounter.incrementAndGet());

            // Wait up to START_CONNECT_TIMEOUT millis to acquire semaphore. If fail to acquire, exit immediately.
            if (!mAvailable.tryAcquire(ActivityParameterConstants.START_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)) {
                // On timeout the message is dropped without connecting and the permit is not
                // taken.
                mTracer.traceError("Semaphore timed out on acquire - SHUTTING DOWN");
                if (!mShutdownCalled) {
                    // Only mark shutdown once.
                    mShutdownCalled = true;
                }
            } else {
                doConnect(message);
            }

        } catch (InterruptedException e) {
            // An interrupt while waiting means no permit was acquired, so the message is only
            // logged and dropped.
            try {
                mTracer.traceError(e);
                mTracer.traceError("Error occured, message: " + msg.toString());
            } catch (Exception e2) {
                mTracer.traceError("Error occured trying print message error");
                mTracer.traceError(e2);
            }
        }
    }
}
