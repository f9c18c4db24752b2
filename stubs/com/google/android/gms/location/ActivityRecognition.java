// Stand-in for Google Play services' ActivityRecognition: requests are accepted and ignored; no
// activity is ever detected.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class ActivityRecognition {
    public static final Api API = new Api();
    public static final ActivityRecognitionApiImpl ActivityRecognitionApi = new ActivityRecognitionApiImpl();

    public static class ActivityRecognitionApiImpl {
        public void requestActivityUpdates(GoogleApiClient client, long detectionIntervalMillis, PendingIntent callbackIntent) {
        }

        public void removeActivityUpdates(GoogleApiClient client, PendingIntent callbackIntent) {
        }
    }
}
