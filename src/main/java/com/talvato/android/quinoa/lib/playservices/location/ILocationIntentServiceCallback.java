package com.talvato.android.quinoa.lib.playservices.location;

import android.location.Location;

/**
 * Observer of the locations LocationIntentService receives.
 */
public interface ILocationIntentServiceCallback {
    void onLocationUpdate(Location location);
}
