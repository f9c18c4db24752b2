// Stand-in for the Facebook SDK 3 AppEventsLogger: app events are analytics and are not recorded.
package com.facebook;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

    public static void activateApp(Context context, String applicationId) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
    }

    public void logEvent(String eventName, Bundle parameters) {
    }

    public void logEvent(String eventName, double valueToSum) {
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
    }
}
