// Stand-in for Google Play services' LocationServices: the fused location API only records the
// PendingIntent that updates would be delivered to; no fused location is ever produced.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        /** The PendingIntent of the current request, or null. */
        public PendingIntent requested;

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
            requested = callbackIntent;
        }

        public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            requested = null;
        }
    }
}
