package com.talvato.android.quinoa.lib;

import android.app.IntentService;
import android.content.Intent;

public abstract class BaseIntentService extends IntentService {

    protected final Tracer mTracer;

    public BaseIntentService(String name) {
        super(name);
        this.mTracer = new Tracer(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any exception from handleIntent is traced and swallowed, as in BaseReceiver.
        try {
            this.handleIntent(intent);
        } catch (Exception ex) {
            mTracer.traceError(ex);
        }
    }

    protected abstract void handleIntent(Intent intent);
}
