// Stand-in for Google Play services' ActivityRecognition: the API only records the PendingIntent
// that activity updates would be delivered to; no activity is ever detected.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognition {
    public static final Api API = new Api("ActivityRecognition.API");
    public static final ActivityRecognitionApiImpl ActivityRecognitionApi = new ActivityRecognitionApiImpl();

    public static class ActivityRecognitionApiImpl {
        /** The PendingIntent of the current request, or null. */
        public PendingIntent requested;

        public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
            requested = callbackIntent;
        }

        public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
            requested = null;
        }
    }
}
