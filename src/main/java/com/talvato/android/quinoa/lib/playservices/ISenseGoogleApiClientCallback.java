package com.talvato.android.quinoa.lib.playservices;

import com.google.android.gms.common.api.GoogleApiClient;
import com.talvato.android.quinoa.lib.QuinoaContext;

public interface ISenseGoogleApiClientCallback<T> {

    /**
     * Called with a connected client for each message sent.
     */
    void connected(QuinoaContext context, GoogleApiClient googleApiClient, T message);
}
