package com.talvato.android.quinoa.lib.playservices.activity;

import android.content.Intent;

import com.talvato.android.quinoa.lib.BaseIntentService;

/**
 * Service for receiving activity recognition updates from Google Play Services. Nothing consumes
 * them yet, so each update is only traced.
 */
public class ActivityIntentService extends BaseIntentService {

    /**
     * A constructor is required, and must call the super constructor
     * with a name for the worker thread.
     */
    public ActivityIntentService() {
        super("ActivityIntentService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        mTracer.trace("Activity update received: " + intent);
    }
}
