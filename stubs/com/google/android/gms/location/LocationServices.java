// Stand-in for Google Play services' LocationServices: requests to the fused location API are
// accepted and ignored; no fused location is ever produced.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        }

        public void removeLocationUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        }
    }
}
