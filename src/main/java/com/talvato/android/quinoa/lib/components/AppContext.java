package com.talvato.android.quinoa.lib.components;

import android.os.Build;

/**
 * Who and what an event belongs to: the config it was collected under, the user, the host app,
 * the library version, and the Android SDK level of the device.
 */
public class AppContext {
    private final int mConfigId;
    private final String mUserId;
    private final String mAppId;
    private final int mAppVersion;

    public AppContext(int configId, String userId, String appId, int appVersion) {
        mConfigId = configId;
        mUserId = userId;
        mAppId = appId;
        mAppVersion = appVersion;
    }

    public int getConfigId() {
        return mConfigId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAppId() {
        return mAppId;
    }

    public int getAppVersion() {
        return mAppVersion;
    }

    public int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
