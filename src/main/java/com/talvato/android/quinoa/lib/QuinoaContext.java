/*
 * Wraps one Android Context and forwards system-service lookups, intent and pending-intent
 * creation, receiver registration, preferences, secure settings and service start/stop to it, so
 * other classes go through this object rather than the Context. Most methods are one-line
 * delegations; the few that catch exceptions return absent or null instead of throwing. Equality
 * and hash code follow the wrapped context only.
 */
package com.talvato.android.quinoa.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.common.base.Optional;
import com.talvato.android.quinoa.lib.helpers.SensorHelper;

public class QuinoaContext {

    private static final Tracer TRACER = new Tracer("QuinoaContext");

    /**
     * Every forwarding method reads this field; it is set only by the public constructor and never
     * reassigned.
     */
    private Context mContext;

    /**
     * Leaves the context null; equals and hashCode treat that case explicitly.
     */
    protected QuinoaContext() {
    }

    public QuinoaContext(Context applicationContext) {
        mContext = applicationContext;
    }

    public LocationManager getLocationManager() {
        return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    public PendingIntent createPendingIntent(Class serviceType) {
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls for the same service return
        // the same PendingIntent, with any extras replaced by the newest intent's extras.
        return PendingIntent.getService(mContext, 0, createIntent(serviceType), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public PendingIntent createPendingIntent(Intent intent) {
        return PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public Intent createIntent(Class serviceType) {
        return new Intent(mContext, serviceType);
    }

    public WifiManager getWifiManager() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public Optional<PackageInfo> getPackageInfo() {
        // Stays absent unless the lookup succeeds; NameNotFoundException is swallowed below.
        Optional<PackageInfo> info = Optional.absent();
        try {
            PackageManager pm = mContext.getPackageManager();
            // Flags 0 asks for the basic package record with no optional sections such as
            // signatures or permissions.
            info = Optional.of(pm.getPackageInfo(mContext.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            // Just return absent
        }

        return info;
    }

    public ConnectivityManager getConnectivityManager() {
        // Stays null if the lookup throws, so callers must check for null.
        ConnectivityManager cm = null;
        try {
            cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            TRACER.trace("Error retrieving Wifi status");
        }

        return cm;
    }

    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        return mContext.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        mContext.unregisterReceiver(receiver);
    }

    public SharedPreferences getSharedPreferences(String filename) {
        // MODE_MULTI_PROCESS makes the file be re-read when another process of the app has written
        // it.
        return mContext.getSharedPreferences(filename, Context.MODE_MULTI_PROCESS);
    }

    public String getSecureString(String key) {
        // Returns null when the key has no value.
        return Settings.Secure.getString(mContext.getContentResolver(), key);
    }

    public GoogleApiClient.Builder createGoogleApiClientBuilder() {
        return new GoogleApiClient.Builder(mContext);
    }

    public void startService(Intent intent) {
        mContext.startService(intent);
    }

    public void stopService(Intent intent) {
        mContext.stopService(intent);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof QuinoaContext)) {
            return false;
        }

        QuinoaContext that = (QuinoaContext) o;

        // Two wrappers are equal when both contexts are null or the contexts are equal.
        return !(mContext != null ? !mContext.equals(that.mContext) : that.mContext != null);
    }

    @Override
    public int hashCode() {
        // Null context hashes to 0, matching the equals rule above.
        return mContext != null ? mContext.hashCode() : 0;
    }

    public String getAppId() {
        // The package name from ApplicationInfo serves as the app id sent with config downloads.
        return getApplicationInfo().packageName;
    }

    public Object getSystemService(String service) {
        return mContext.getSystemService(service);
    }

    public SensorHelper getSensorHelper() {
        // A new helper is built on each call, bound to this wrapper.
        return new SensorHelper(this);
    }

    /**
     * This is a wrapper around the NotificationCompat class
     * in the support-v4 project.
     */
    public NotificationCompat.Builder createNotificationBuilder() {
        return new NotificationCompat.Builder(mContext);
    }


    public PendingIntent getBroadcast(int id, Intent i, int flagUpdateCurrent) {
        // The id is the request code, so different ids give distinct broadcast PendingIntents for
        // otherwise equal intents.
        return PendingIntent.getBroadcast(mContext, id, i, flagUpdateCurrent);
    }

    public QuinoaCoordinator getCoordinator() {
        // Returns the coordinator singleton; this context is only used if no instance exists yet.
        return QuinoaCoordinator.getInstance(mContext);
    }

    public Resources getResources() {
        return mContext.getResources();
    }

    public ApplicationInfo getApplicationInfo() {
        return mContext.getApplicationInfo();
    }

    public Context getContext() {
        return mContext;
    }
}
