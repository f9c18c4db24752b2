package com.talvato.android.quinoa.lib.playservices;

import com.google.android.gms.common.api.Api;
import com.talvato.android.quinoa.lib.QuinoaContext;

public class SenseGoogleApiFactory {

    /**
     * Each call makes a new client with its own handler thread of the given name.
     */
    public <T> ISenseGoogleApiClient<T> getSenseGoogleApiClient(QuinoaContext context, String threadName, Api api) {
        return SenseGoogleApiClient.<T>create(context, threadName, api);
    }
}
