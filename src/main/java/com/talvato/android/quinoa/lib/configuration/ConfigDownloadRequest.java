package com.talvato.android.quinoa.lib.configuration;

/**
 * The user and host app whose config is downloaded.
 */
public class ConfigDownloadRequest {

    private final String mUserId;
    private final String mAppId;

    public ConfigDownloadRequest(String userId, String appId) {
        mUserId = userId;
        mAppId = appId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAppId() {
        return mAppId;
    }
}
