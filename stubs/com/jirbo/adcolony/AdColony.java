// Stand-in for the AdColony 2 SDK entry point: remembers the configured zones (their videos are always ready)
// and the V4VC listeners that are paid when a video is watched to the end.
package com.jirbo.adcolony;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {

    static final List<String> sZoneIds = new ArrayList<String>();
    static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sZoneIds.addAll(Arrays.asList(zoneIds));
    }

    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.remove(listener);
    }
}
