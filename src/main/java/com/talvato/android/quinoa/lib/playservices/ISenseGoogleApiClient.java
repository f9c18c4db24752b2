package com.talvato.android.quinoa.lib.playservices;

/**
 * Sends messages through a Google API connection: each message is delivered to the callbacks once
 * connected.
 */
public interface ISenseGoogleApiClient<T> {

    void send(T message);

    void addCallback(ISenseGoogleApiClientCallback callback);
}
