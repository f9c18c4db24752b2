package com.talvato.android.quinoa.lib;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Device facts the service needs: Play services, the device's own id and the Wi-Fi state.
 */
public class DeviceServices {

    private static final Tracer TRACER = new Tracer("DeviceServices");

    private final QuinoaContext mQuinoaContext;

    public DeviceServices(QuinoaContext quinoaContext) {
        mQuinoaContext = quinoaContext;
    }

    public boolean googlePlayAvailable() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(mQuinoaContext.getContext()) == ConnectionResult.SUCCESS;
    }

    /**
     * The device's Android id stands in for a user id when the host app gave none.
     */
    public String getSenseId() {
        return mQuinoaContext.getSecureString(Settings.Secure.ANDROID_ID);
    }

    public boolean isWifiConnected() {
        boolean connected = false;
        try {
            ConnectivityManager cm = mQuinoaContext.getConnectivityManager();
            NetworkInfo wifi = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            connected = wifi != null && wifi.isConnected();
        } catch (Exception e) {
            TRACER.traceError(e);
        }
        return connected;
    }
}
